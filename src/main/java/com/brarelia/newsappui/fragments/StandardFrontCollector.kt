/*
 * Builds the standard front list and decides how many grid columns each item spans. Narrow layouts
 * show cards by default, ads and linkout dividers use fixed layouts, and the componentizer routes
 * story taps to the given callback. Subclasses can turn off full-width ads.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.FrontItemCollector
import com.brarelia.newsappui.adapters.component.StandardFrontComponentizer
import com.brarelia.newsappui.injection.D

// Collector for the standard (default) front (cover) stream.

open class StandardFrontCollector(storyClick: (newsItemId: String) -> Unit, isNarrowView: Boolean = !D.I().context.resources.getBoolean(R.bool.isLargeLayout)) : FrontItemCollector(showCards = isNarrowView) {
  protected override val adLayout = R.layout.inline_ad
  protected override val dividerLayout: Int
    get() = R.layout.linkout_divider
  protected override val adsEnabled = true
  protected open val fullWidthAds = true
  protected override val componentizer: StandardFrontComponentizer = StandardFrontComponentizer(storyClick)

  /**
   * With rowSize 4: an ad spans 4 (while fullWidthAds is true), a divider 4, a lede min(3, 4) = 3,
   * a web widget 4 and anything else 1; with rowSize 2, a lede spans 2. Because && binds tighter
   * than ||, dividers always span the full row.
   */
  override fun getSpanSize(position: Int, rowSize: Int): Int {
    val item = getItem(position)

    val viewType = item.viewType

    // Be careful not to expand beyond the number of possible tiles
    return if (fullWidthAds && viewType == adLayout || viewType == dividerLayout) {
      rowSize
    } else if (viewType == R.layout.cover_ledeitem) {
      Math.min(3, rowSize)
    } else if (viewType == R.layout.cover_webwidget) {
      rowSize
    } else {
      1
    }
  }


  /**
   * External links go to the bottom whenever a feed is present.
   */
  protected override fun shouldPutExternalLinksAtBottom(feed: Feed?): Boolean {
    return feed != null
  }

  protected override fun showLede(feed: Feed?): Boolean {
    // The lede needs both the show_lede resource flag and a feed.
    return resources.getBoolean(R.bool.show_lede) && feed != null
  }

}
