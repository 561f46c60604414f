/*
 * Fills the tablet drawer with section-type feeds and the "me" section. A tap on the "cover" item
 * opens the front with the nav-bar logo and no title. Every other tap goes to the base handler.
 */
package com.brarelia.today.fragments

import android.os.Bundle
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.fragments.TabletDrawerFragment
import com.brarelia.today.R

class TodayTabletDrawerFragment : TabletDrawerFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // We only want to show certain section types in this fragment
        addSection(Section.TypeSection(Feed.Type.Section), getString(R.string.section_section_title))
        addMeSection()
    }

    override fun onItemClick(id: String) {
        // Only the literal "cover" id is handled here; any other id, including other fronts, uses
        // the inherited behaviour.
        if (
            id == "cover"
        ) {
            nbcActivity.showFront(
                id, null,
                R.drawable.nav_bar_logo
            )
        } else {
            super.onItemClick(id)
        }
    }
}
