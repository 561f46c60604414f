package com.brarelia.newsappui.fragments

/**
 * A [FrontWithRelatedFront] that shows a standard NBC News front alongside
 * a vertically scrolling list of video cards (a [VideoSideBarFrontFragment]).
 */
class StandardFrontWithVideoSidebar : FrontWithRelatedFront() {
    /**
     * Built once, on first access, from the fragment arguments. A missing id or title falls back
     * to "" and a missing logo to 0. With no arguments at all, the same defaults apply.
     */
    override val primaryFragment: StandardFrontFragment by lazy {
        val args = arguments
        val mainFeedId = args?.getString(ARGS_MAIN_FEED_ID) ?: ""
        val mainFeedTitle = args?.getString(ARGS_MAIN_FEED_TITLE) ?: ""
        val mainFeedLogo = args?.getInt(ARGS_MAIN_FEED_LOGO) ?: 0
        StandardFrontFragment(mainFeedId, mainFeedTitle, mainFeedLogo)
    }

    override val secondaryFragment: VideoSideBarFrontFragment by lazy {
        val args = arguments
        val sidebarFeedId = args?.getString(ARGS_SIDEBAR_FEED_ID) ?: ""
        // Unlike the main feed title, this one stays null when absent.
        val sidebarTitle = args?.getString(ARGS_SIDEBAR_TITLE)
        VideoSideBarFrontFragment(sidebarFeedId, sidebarTitle)
    }
}
