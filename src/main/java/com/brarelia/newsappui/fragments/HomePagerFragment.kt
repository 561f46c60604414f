/*
 * Builds a swipeable tab screen whose pages come from subclasses: createTabs calls addPage, which
 * appends to coverTabs and tabTitleRes, two parallel lists indexed by page position. onViewCreated
 * rebuilds those lists, attaches them to the pager through Adapter, and links the TabLayout.
 * setupTabs then gives each tab a text view that turns bold when selected. A page change posts a
 * deferred tracking call and refreshes the options menu.
 */
package com.brarelia.newsappui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.brarelia.newsappcommon.analyticssupport.TabName
import com.brarelia.newsappcommon.views.TypefaceCache
import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.NBCViewPager

abstract class HomePagerFragment : NBCNavFragment(), ViewPager.OnPageChangeListener {
  /**
   * Each entry pairs with the entry at the same index in tabTitleRes. addPage appends to both
   * lists, so they always have the same length.
   */
  private val coverTabs = ArrayList<NBCNavFragment>()
  private val tabTitleRes = ArrayList<Int>()
  private var coverPager: ViewPager? = null

  /**
   * Falls back to page 0 before the pager exists, and gives null when no tabs were added.
   */
  private val currentTab: NBCNavFragment?
    get() = coverTabs.getOrNull(coverPager?.currentItem ?: 0);

  init {
    arguments?.putInt(ARGS_TITLE_LOGO, R.drawable.nav_bar_logo)
  }

  protected abstract fun createTabs()

  override fun getPrimarySectionId(): String {
    // Gives an empty id when there is no current tab.
    return currentTab?.primarySectionId ?: ""
  }

  /**
   * Call this from createTabs. The order of the calls sets the page order and the title index.
   */
  fun addPage(f: NBCNavFragment, titleRes: Int, tabTrackingName: TabName) {
    f.tabTrackingName = tabTrackingName
    coverTabs.add(f)
    tabTitleRes.add(titleRes)
  }

  fun setCurrentItem(position: Int) {
    coverPager?.currentItem = position
  }

  protected open fun getTitleForRes(titleRes: Int): String {
    return getString(titleRes)
  }

  override fun getBackEvent(): Nothing? {
    return null;
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.home_pager_fragment, container, false)!!
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Pairs with addOnPageChangeListener in onViewCreated, so a retained pager does not keep
    // calling back into a fragment whose view is gone.
    coverPager?.removeOnPageChangeListener(this);
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // onViewCreated runs each time the view is recreated. Without clearing, createTabs would
    // append a second copy of every page.
    coverTabs.clear()
    tabTitleRes.clear()
    createTabs()

    val pager: ViewPager = view.findViewById<View>(R.id.cover_pager) as NBCViewPager
    // Keeps every page alive. For example, with 4 tabs the limit is 4, so swiping never destroys a
    // page.
    pager.offscreenPageLimit = coverTabs.size;
    pager.adapter = Adapter(coverTabs, childFragmentManager);
    pager.addOnPageChangeListener(this)
    this.coverPager = pager;

    val tabLayout = view.findViewById<View>(R.id.tabBar) as TabLayout;
    // Builds tabs from the adapter's getPageTitle. setupTabs must run after this, or there would
    // be no tabs to customise.
    tabLayout.setupWithViewPager(pager);
    setupTabs(tabLayout, view)

    // Select the second tab and then the first so the first tab ends up in the selected state.
    if (tabLayout.tabCount > 1) {
      // The listener added in setupTabs reacts to a change of selection. Selecting tab 0 directly
      // while it is already selected would only count as a reselection and leave it unbolded.
      tabLayout.getTabAt(1)?.select();
      tabLayout.getTabAt(0)?.select();
    }
  }

  /**
   * The tabview layout is expected to be a TextView. The safe casts in the listener silently skip
   * any other view.
   */
  protected open fun setupTabs(tabLayout: TabLayout, view: View) {
    (0..tabLayout.tabCount - 1).forEach {
      // Custom tab view so the selection listener can change its typeface
      tabLayout.getTabAt(it)?.setCustomView(R.layout.tabview)
    }

    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab?) {
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {
        (tab?.customView as? TextView)?.setTypeface(TypefaceCache.getDefaultTypeface(view.context), Typeface.NORMAL);
      }

      override fun onTabSelected(tab: TabLayout.Tab?) {
        (tab?.customView as? TextView)?.setTypeface(TypefaceCache.getDefaultTypeface(view.context), Typeface.BOLD);
      }
    })
  }

  override fun trackDisplayEvent() {
    // No display event is tracked for the pager itself.
  }
  override fun onPageScrollStateChanged(state: Int) {
  }

  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

  }

  /**
   * Reads the pager's current item when it runs, not the position that was passed to
   * onPageSelected.
   */
  private val tabTrackingRunnable = Runnable {
    coverPager?.let {
      eventTracker.trackEventTabFeature(coverTabs[it.currentItem].tabTrackingName)
    }
  }
  override fun onPageSelected(position: Int) {
    // Removing before posting means that several selections before the next message pass produce
    // one tracking event, for the last page.
    view?.removeCallbacks(tabTrackingRunnable);
    view?.post(tabTrackingRunnable)
    activity?.invalidateOptionsMenu();
  }

  inner class Adapter(private val coverTabs: ArrayList<NBCNavFragment>, manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
    override fun getCount(): Int = coverTabs.size

    override fun getItem(position: Int): NBCNavFragment = coverTabs[position]

    /**
     * POSITION_NONE makes the pager treat every page as changed when the data set is notified, so
     * all pages are rebuilt.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE;


    override fun getPageTitle(position: Int): String {
      return getTitleForRes(tabTitleRes[position]);
    }
  }
}
