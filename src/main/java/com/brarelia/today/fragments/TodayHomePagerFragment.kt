/*
 * Builds the home pager with two tabs, a cover front and a featured-sections list. Each tab gets a
 * text custom view. A selection listener restyles that view: the selected tab turns bold
 * red-orange and the unselected one normal purple.
 */
package com.brarelia.today.fragments

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.brarelia.newsappcommon.analyticssupport.TabName
import com.brarelia.newsappcommon.views.TypefaceCache
import com.brarelia.newsappui.fragments.HomePagerFragment
import com.brarelia.today.R

class TodayHomePagerFragment : HomePagerFragment() {

    /**
     * At construction time arguments may still be null, in which case the safe call writes
     * nothing.
     */
    init {
        // Don't use the home title logo
        arguments?.putInt(ARGS_TITLE_LOGO, 0)
    }

    override fun createTabs() {
        addPage(TodayCoverFragment("cover"), R.string.tab_latest, TabName.HOME)
        addPage(FeaturedFeedFragment(), R.string.tab_sections, TabName.DISCOVER)
    }

    override fun setupTabs(tabLayout: TabLayout, view: View) {
        // With zero tabs the range 0..-1 is empty, so nothing runs.
        for (i in 0..tabLayout.tabCount.minus(1)) {
            // The listener below only styles tabs whose custom view is a TextView, so this layout
            // must have a TextView root for styling to apply.
            tabLayout.getTabAt(i)?.setCustomView(com.brarelia.newsappui.R.layout.tabview)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting keeps the current styling.
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTypeface(
                        TypefaceCache.getDefaultTypeface(view.context),
                        Typeface.BOLD
                )

                ((tab?.customView) as? TextView)?.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.todayRedOrange)
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTypeface(
                        TypefaceCache.getDefaultTypeface(view.context),
                        Typeface.NORMAL
                )

                ((tab?.customView) as? TextView)?.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.todayPurple)
                )
            }
        })
    }
}
