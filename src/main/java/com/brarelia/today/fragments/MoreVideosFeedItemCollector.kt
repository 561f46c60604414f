/*
 * Standard front collector for the more-videos list, with ads, ledes and moving external links to
 * the bottom all turned off.
 */
package com.brarelia.today.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.fragments.StandardFrontCollector

open class MoreVideosFeedItemCollector(storyClick: (newsItemId: String) -> Unit) : StandardFrontCollector(storyClick) {
    override val adsEnabled = false

    override fun shouldPutExternalLinksAtBottom(feed: Feed?): Boolean {
        return false
    }

    override fun showLede(feed: Feed?): Boolean {
        return false
    }
}
