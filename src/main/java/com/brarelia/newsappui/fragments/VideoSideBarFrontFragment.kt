package com.brarelia.newsappui.fragments

import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.FrontItemCollector

/**
 * Tablet sidebar that shows a list of video cards alongside another front on tablet devices.
 */
open class VideoSideBarFrontFragment : StandardFrontFragment {
    /**
     * Creates an empty fragment. The Android Fragment framework requires this.
     */
    @Suppress("unused")
    constructor() : super() {
        // Sidebar areas should not show menu items in the content.
        setHasOptionsMenu(false)
    }

    /**
     * Creates a fragment with the given [String] sectionId and specified [title].
     *
     * @param sectionId an ID ([String]) of a feed to show.
     * @param title the title of the front, or null
     */
    internal constructor(sectionId: String, title: String?) : super(sectionId, title, 0) {
        // Sidebar areas should not show menu items in the content.
        setHasOptionsMenu(false)
    }

    /**
     * Created on first access of itemCollector. The same instance is returned afterwards.
     */
    private var _itemCollector: FrontItemCollector? = null
    override fun getLayout(): Int = R.layout.menu_sidebar

    /**
     * Story clicks from sidebar tiles go to showStory, the same as on the main front.
     */
    override fun getItemCollector(): FrontItemCollector {
            if (_itemCollector == null) {
                _itemCollector = VideoSideBarCollector { showStory(it) }
            }
            // This cannot be null here. It is set just above, and nothing in this class clears it.
            return _itemCollector!!
        }

    override fun getMenuRes(): Int = 0 // No menu.

    // Render the listed 'cards' in a single column for the sidebar
    override fun getViewsPerRow(): Int = 1

    /**
     * No display tracking for the sidebar.
     */
    override fun trackDisplayEvent() {}
}
