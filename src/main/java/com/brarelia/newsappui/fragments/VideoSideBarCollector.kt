/*
 * Adjusts the standard front collector for the video sidebar: no ads, no lede, external links not
 * moved to the bottom, and every story drawn with the video sidebar tile layout, with clicks
 * passed to storyClick.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.StandardFrontComponentizer

class VideoSideBarCollector(storyClick: (String) -> Unit) : StandardFrontCollector(storyClick, true) {
    override fun shouldPutExternalLinksAtBottom(feed: Feed?): Boolean = false

    override val adsEnabled: Boolean = false

    override fun showLede(feed: Feed?): Boolean = false

    override val componentizer: StandardFrontComponentizer =
        object : StandardFrontComponentizer(storyClick) {
            override val itemLayout: Int = R.layout.video_sidebar_tile
        }
}
