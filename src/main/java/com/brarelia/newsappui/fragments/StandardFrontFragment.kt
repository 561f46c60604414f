/*
 * A front fragment that uses the cover_fragment layout and derives its column count from the story
 * browser's width. It creates its StandardFrontCollector on first request, wires story taps to
 * showStory and then reuses that collector.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.FrontItemCollector

open class StandardFrontFragment : FrontFragment {
  constructor() : super()

  constructor(sectionId: String, title: String?, titleLogo: Int) : super(sectionId, title, titleLogo)

  protected override fun getLayout(): Int = R.layout.cover_fragment

  /**
   * Example: a 1200px browser with a 400px target gives 3 columns, a browser narrower than the
   * target gives 1, and a fragment that is not added gives 1.
   */
  protected override fun getViewsPerRow(): Int {
      return if (!isAdded) {
        1
      } else {
        val targetFrontItemWidth = resources.getDimensionPixelSize(R.dimen.target_front_item_width)
        NBCLog.d("StandardFront", "Get views per row of $targetFrontItemWidth for ${storyBrowser.width}")
        Math.max(1, storyBrowser.width / targetFrontItemWidth)
      }
    }

  protected override fun getItemCollector(): FrontItemCollector {
    // Built on first use and then reused; the listener opens the tapped story.
    if (_itemCollector == null) {
      _itemCollector = StandardFrontCollector({ newsItemId -> showStory(newsItemId) })
    }
    return _itemCollector!!
  }

  /**
   * Cached collector that getItemCollector returns on every call after the first.
   */
  private var _itemCollector: FrontItemCollector? = null

}
