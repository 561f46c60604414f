/*
 * Abstract double-pane fragment base that adds only argument key names for a main feed's id,
 * group, title, logo and item count, and for a sidebar feed's id and title.
 */
package com.brarelia.newsappui.fragments;

public abstract class FrontWithRelatedFront extends DoublePaneFragment {
    protected final String ARGS_MAIN_FEED_ID = "mainFeedId";
    protected final String ARGS_MAIN_FEED_GROUP = "mainFeedGroup";
    protected final String ARGS_MAIN_FEED_TITLE = "mainFeedTitle";
    protected final String ARGS_MAIN_FEED_LOGO = "mainFeedLogo";
    protected final String ARGS_MAIN_FEED_ITEM_COUNT = "mainFeedItemCount";
    protected final String ARGS_SIDEBAR_FEED_ID = "sidebarId";
    protected final String ARGS_SIDEBAR_TITLE = "sidebarTitle";
}
