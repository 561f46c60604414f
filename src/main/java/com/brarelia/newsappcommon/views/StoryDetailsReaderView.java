package com.brarelia.newsappcommon.views;

import android.view.Menu;
import android.view.View;

import com.brarelia.newsappcommon.model.data.NewsItem;

/**
 * This interface marks a view able to display story content in the swipable data reader view.
 */
public interface StoryDetailsReaderView {

    public View getRootView();

    /**
     * Update any param's that the pager chooses to supply.
     */
    public void setParams();

    /**
     * Get the selected story.
     */
    public NewsItem getSelectedStory();

    public void setMenu(Menu menu);

    public boolean isHidden();
    public void setHidden(boolean isHidden);
    public void hideStoryComponents(boolean isHidden);
    public void notifySnappedPosition();

    public int getSelectedPosition();

    /**
     * These lifecycle hooks are named after the Android callbacks of the same name.
     * Implementations release or resume their work here.
     */
    public void onResume();

    public void onPause();

    public void onDestroy();

    /**
     * The int is taken as an Android View visibility value.
     */
    public void setVisibilityOnViews(int visibility);

    public void showStoryComponents();

    public void setSelected(int position);
}
