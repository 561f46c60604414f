/*
 * A front collector that renders items with the cover_newsitem layout and shows a lede only for
 * multifront parent feeds.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.StandardFrontComponentizer

open class GridSubItemCollector(storyClick: (String) -> Unit) : StandardFrontCollector(storyClick) {
    override val componentizer: StandardFrontComponentizer = object : StandardFrontComponentizer(storyClick) {
        override val itemLayout = R.layout.cover_newsitem
    }

    /**
     * For example, a MultifeedParent feed gives true, while a null feed or any other type gives
     * false.
     */
    override fun showLede(feed: Feed?): Boolean {
        // If this is a multifront, we need to show the lede.
        return feed?.type == Feed.Type.MultifeedParent
    }
}
