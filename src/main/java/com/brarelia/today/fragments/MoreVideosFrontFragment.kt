/*
 * Front fragment for more videos that builds its collector lazily, skips the list fade-in and can
 * open scrolled to a given item. The start position is used only once: restoreListPosition scrolls
 * to it in a posted task and then resets it to -1, so later restores use the parent behavior.
 */
package com.brarelia.today.fragments

import com.brarelia.newsappui.adapters.component.FrontItemCollector
import com.brarelia.newsappui.fragments.StandardFrontFragment

class MoreVideosFrontFragment : StandardFrontFragment {
    /**
     * -1 means no pending start position, and the no-arg constructor leaves it that way.
     */
    private var startPosition: Int = -1
    private var _itemCollector: FrontItemCollector? = null

    constructor()

    constructor(sectionId: String, sectionTitle: String?, startPosition: Int) : this(sectionId, sectionTitle, startPosition, 0)

    constructor(sectionId: String, sectionTitle: String?, startPosition: Int, titleLogo: Int) : super(sectionId, sectionTitle, titleLogo) {
        this.startPosition = startPosition
    }

    /**
     * Built on the first call and reused afterward, so every caller gets the same collector.
     */
    override fun getItemCollector(): FrontItemCollector {
            if (_itemCollector == null) {
                _itemCollector = MoreVideosFeedItemCollector { showStory(it) }
            }
            return _itemCollector!!
        }

    override fun fadeInLists(animate: Boolean) {
        // Disable fade in of lists.
    }

    override fun restoreListPosition() {
        if (storyBrowser != null && startPosition > -1) {
            storyBrowser!!.post {
                // Scroll to the start position, then clear it
                storyBrowserLayoutManager.scrollToPositionWithOffset(startPosition, 0)
                startPosition = -1
            }
        } else {
            super.restoreListPosition()
        }
    }
}
