/*
 * Hosts two child fragments side by side in double_pane_fragment and presents them to navigation
 * as one screen. Subclasses supply both panes. onCreateView places them into their containers in a
 * single transaction. The back event, section id, menu, title and logo all come from the primary
 * pane, so the secondary pane never affects toolbar or navigation state.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction
import com.brarelia.newsappui.R

abstract class DoublePaneFragment : NBCNavFragment() {
    private val primaryFragmentTag = "primaryFragmentTag"
    private val secondaryFragmentTag = "secondaryFragmentTag"

    val layout: Int
        get() = R.layout.double_pane_fragment

    protected abstract val primaryFragment: NBCNavFragment

    protected abstract val secondaryFragment: NBCNavFragment

    /**
     * Every navigation property is forwarded to the primary pane. Changing the primary fragment
     * changes what the toolbar shows.
     */
    override fun getBackEvent(): AnalyticsAction? = primaryFragment.backEvent

    override fun getPrimarySectionId(): String = primaryFragment.primarySectionId

    override fun getMenuRes(): Int = primaryFragment.menuRes

    override fun getTitle(): String? = primaryFragment.title

    override fun getTitleLogo(): Int = primaryFragment.titleLogo

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(layout, container, false)
        // replace, not add, keeps one fragment per container when the view is recreated. The tags
        // let each pane be found later through childFragmentManager.
        childFragmentManager.beginTransaction()
                .replace(R.id.primary_content_container, primaryFragment, primaryFragmentTag)
                .replace(R.id.secondary_content_container, secondaryFragment, secondaryFragmentTag)
                .commit()
        return root
    }

    /**
     * No display event is sent for the container itself.
     */
    override fun trackDisplayEvent() {}
}
