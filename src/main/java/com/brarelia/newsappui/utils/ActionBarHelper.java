package com.brarelia.newsappui.utils;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.views.NBCSearchView;

/**
 * A helper for the Toolbar functionality
 */
public class ActionBarHelper {

    /**
     * Title and search views stay null until setCustomToolbar gets a non-null toolbar; until then
     * every title and search method here does nothing.
     */
    private final AppCompatActivity activity;
    /**
     * Set by onCreate. hide, show and isActionBarShowing need onCreate to have found a support
     * action bar.
     */
    private ActionBar actionBar;
    private Toolbar toolbar;
    private TextView titleView;
    private NBCSearchView searchView;
    private AnalyticsEventTracker analytics = D.I().getEventTracker();

    public ActionBarHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * finds the search view in the toolbar and sets it up
     */
    private void setupSearch() {
        // A toolbar without a search_view leaves searchView null, and all search methods then do
        // nothing.
        searchView = (NBCSearchView) toolbar.findViewById(R.id.search_view);
        if (searchView != null) {
            searchView.setupTouches();
        }
    }

    /**
     * dismisses the search view
     */
    public boolean dismissSearch() {
        // Returns false when there is no search view; otherwise returns the view's own dismiss
        // result.
        return searchView != null && searchView.dismissSearch();
    }

    /**
     * @return the backing NBC search widget
     */
    public NBCSearchView getSearchView() {
        return searchView;
    }

    /**
     * hides the action bar
     */
    public void hide() {
        actionBar.hide();
    }

    /**
     * @return true if the action bar is currently showing
     */
    public boolean isActionBarShowing() {
        return actionBar.isShowing();
    }

    /**
     * @return true if the search box is showing
     */
    public boolean isSearchShown() {
        return searchView != null && searchView.isSearchShown();
    }

    /**
     * does the setup for the toolbar
     */
    public void onCreate() {
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public void onPause() {
        // Hide the search keyboard if the search box is shown
        if (searchView != null && searchView.isSearchShown()) {
            searchView.hideSearchKeyboard();
        }
    }

    /**
     * when none of the other set header methods fit the need, this can be used to make the title view blank
     */
    public void setActionBarHeaderToBlank() {
        if (null != titleView) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the action bar header to the provided logo resource.
     */
    public void setActionBarHeaderToLogo(int logoResource) {
        if (null != titleView) {
            // Text is cleared so only the left drawable shows. Gravity comes from
            // R.integer.toolbar_logo_gravity, so it can vary by resource qualifier.
            titleView.setText("");
            titleView.setCompoundDrawablesWithIntrinsicBounds(logoResource, 0, 0, 0);
            if (searchView == null || !searchView.isSearchShown()) {
                titleView.setVisibility(View.VISIBLE);
            }
            // The cast needs the title view's params to be Toolbar.LayoutParams, i.e. it sits
            // directly in the toolbar; otherwise this throws.
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleView.getLayoutParams();
            layoutParams.gravity = titleView.getResources().getInteger(R.integer.toolbar_logo_gravity);
        }
    }

    public void setActionBarHeaderToTitle(String headTitle) {
        if (null != titleView) {
            titleView.setText(headTitle);
            // The title stays hidden while the search box is open; onSearchBoxHidden makes it
            // visible again.
            if (searchView == null || !searchView.isSearchShown()) {
                titleView.setVisibility(View.VISIBLE);
            }
            // Clears any logo drawable left by setActionBarHeaderToLogo.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleView.getLayoutParams();
            layoutParams.gravity = titleView.getResources().getInteger(R.integer.gravity_left);
        }
    }

    public void setActionBarTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        if (searchView != null) {
            searchView.setTextColor(color);
        }
    }

    /**
     * Works only if setCustomToolbar already found a search view, so call it afterwards. listener
     * must be non-null, since every callback forwards to it unconditionally.
     */
    public void setSearchListener(final NBCSearchListener listener) {
        if (searchView != null) {
            NBCSearchListener searchListener = new NBCSearchListener() {

                @Override
                public void onSearchBoxHidden() {
                    // The caller's listener runs first, then the title comes back because opening
                    // search hid it.
                    listener.onSearchBoxHidden();
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSearchBoxShown() {
                    listener.onSearchBoxShown();
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                    // Each opening of the search box is tracked as one SEARCH_INITIATE action.
                    analytics.trackBasicAction(AnalyticsAction.SEARCH_INITIATE);
                }

                @Override
                public void onSearchResultsLoaded(String searchTerm) {
                    listener.onSearchResultsLoaded(searchTerm);
                    analytics.trackActionSearchComplete(searchTerm);
                }
            };

            searchView.setSearchListener(searchListener);
        }
    }

    /**
     * Sets the overlay to display when searching
     *
     * @param touchOutView view to use as search overlay
     */
    public void setSearchOverlay(View touchOutView) {
        if (searchView != null) {
            searchView.setTouchOutView(touchOutView);
        }
    }

    /**
     * Sets a click listener on the title in the toolbar
     *
     * @param clickListener the click listener for the title
     */
    public void setTitleClick(View.OnClickListener clickListener) {
        if (titleView != null) {
            titleView.setOnClickListener(clickListener);
        }
    }

    /**
     * shows the action bar
     */
    public void show() {
        actionBar.show();
    }

    /**
     * shows the search box
     */
    public void showSearch() {
        if (searchView != null) {
            searchView.showSearch();
        }
    }

    /**
     * Uses the provided toolbar for the title and search views.
     */
    public void setCustomToolbar(Toolbar customToolbar) {
        if (customToolbar != null) {
            toolbar = customToolbar;
            titleView = (TextView) toolbar.findViewById(R.id.title);
            setupSearch();
        }
    }
}
