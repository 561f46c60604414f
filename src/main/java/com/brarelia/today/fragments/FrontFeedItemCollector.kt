/*
 * Sets up the standard front collector for the Today front with TodayFrontComponentizer, ads
 * turned on and external links kept in place. It also decides which items become ledes and how
 * wide marquee carousel rows are in the grid.
 */
package com.brarelia.today.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.fragments.StandardFrontCollector
import com.brarelia.today.R
import com.brarelia.today.component.TodayFrontComponentizer

open class FrontFeedItemCollector(storyClick: (newsItemId: String) -> Unit) : StandardFrontCollector(storyClick) {
    override val componentizer: TodayFrontComponentizer = TodayFrontComponentizer(storyClick)

    override val adsEnabled: Boolean = true

    override fun shouldPutExternalLinksAtBottom(feed: Feed?): Boolean {
        return false
    }

    override fun showLede(feed: Feed?): Boolean {
        return !resources.getBoolean(R.bool.isLargeLayout) && feed?.id == "cover"
    }

    /**
     * Only items added straight to the main list can be ledes; with items.size 3 before the add,
     * (3 + 1) % 4 == 0, so the fourth item is a lede, then the eighth, if showLede allows it.
     */
    override fun addComponentizer(addTo: ArrayList<ComponentItem>, result: Pair<NewsItem, NewsItemContent?>, items: ArrayList<ComponentItem>, feed: Feed?) {
        // Add every fourth item as a lede
        addTo.add(componentizer.componentize(result.first, result.second, addTo === items && (items.size + 1) % 4 == 0 && showLede(feed), false))
    }

    /**
     * Marquee carousel rows take the full span count; other rows keep the parent's span.
     */
    override fun getSpanSize(position: Int, spanCount: Int): Int {
        return if (getItem(position).viewType == R.layout.front_marquee_carousel)  spanCount else super.getSpanSize(position, spanCount)
    }
}
