package com.brarelia.newsappui.fragments;

import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.core.content.ContextCompat;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.analyticssupport.TabName;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.image.ImageUtilsKt;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.settings.NotificationSettingsFragment;

/**
 * Base fragment for a root navigation tab shown in the left drawer activity.
 */
public abstract class NBCNavFragment extends NBCLeftDrawerFragment {

    protected final String ARGS_TITLE = "title";
    protected final String ARGS_TITLE_LOGO = "titlelogo";
    /**
     * This field initializer calls D.I() during construction, so D.register must already have run
     * or creating any tab fails.
     */
    protected ApplicationConfiguration appConfig = D.I().getAppConfig();
    /**
     * Zero makes the next refreshIfExpired check pass, so it always refreshes. Resetting the field
     * to zero forces a refresh on the next visible transition.
     */
    protected long lastRefreshedTime = 0;
    /**
     * Starts true so that the first onResume of a visible tab refreshes, retitles and tracks.
     */
    private boolean wasStopped = true;
    //This tracks the tab name used for analytics.
    TabName tabTrackingName;
    private Handler handler = new Handler();

    public abstract AnalyticsAction getBackEvent();

    public final TabName getTabTrackingName() {
        return tabTrackingName;
    }

    /**
     * Zero means the tab has no menu of its own. onCreateOptionsMenu then leaves the menu
     * untouched.
     */
    protected int getMenuRes() {
        return 0;
    }

    private void refreshIfExpired() {
        // The interval is in seconds and is scaled to milliseconds. For example, an interval of
        // 300 gives 300000 ms, so a refresh runs only when more than 300000 ms have passed since
        // lastRefreshedTime.
        if (System.currentTimeMillis() - lastRefreshedTime > appConfig.getConfig().getFeedUpdateIntervalInSeconds() * 1000) {
            refreshContent();
        }
    }

    public abstract String getPrimarySectionId();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The tab's menu replaces the current items only when the search view is not showing (or
        // there is no activity) and a menu resource exists.
        if ((getActivity() == null || !getNbcActivity().isSearchViewShown()) && getMenuRes() != 0) {
            menu.clear();
            inflater.inflate(getMenuRes(), menu);
            ImageUtilsKt.tintMenuIcons(menu, ContextCompat.getColor(getContext(), R.color.menu_tint));
        }

        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Handles a push tag change posted on the event bus.
     *
     * @param event
     *         the event to be handled
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final NotificationSettingsFragment.PushTagChangeEvent event) {

        //We'll let the fragments deal with their own sticky events, but we will have to
        // be sure to get rid of them eventually. A one second delay should
        // give them a chance to get it!
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 1000 ms later and removes this event only if a sticky event of this
                // type is still posted. That gives other fragments time to read it.
                if (eventBus.getStickyEvent(NotificationSettingsFragment.PushTagChangeEvent.class) != null) {
                    eventBus.removeStickyEvent(event);
                }
            }
        }, 1000);

        //force refresh for new content.
        lastRefreshedTime = 0;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike becoming visible, returning from onStop refreshes without checking expiry. A
        // resume after only a pause does none of this.
        if (getUserVisibleHint() && wasStopped) {
            refreshContent();
            refreshTitle();
            NBCLog.d("NBCNavFragment", "Will track due to onResume onResume: " + this);
            trackDisplayEvent();

        }
        // This is cleared even when the tab is hidden. A hidden tab that is shown later is handled
        // by setUserVisibleHint instead.
        wasStopped = false;

    }

    //allow clients to have consistent naming for tracking
    public void setTabTrackingName(TabName name) {
        tabTrackingName = name;
    }

    @Override
    public void onStart() {

        // Only the visible tab will have an action bar menu, so indicate this
        setHasOptionsMenu(getUserVisibleHint());

        super.onStart();
    }

    @Override
    public void onStop() {
        // The tab adds no menu while stopped. onStart turns it back on for the visible tab.
        setHasOptionsMenu(false);
        wasStopped = true;
        super.onStop();
    }

    /**
     * Override point to add custom content refresh to the fragment for when it is re-displayed.
     */
    protected void refreshContent() {
    }

    /**
     * Ensures the title of the fragment is set correctly.
     * If there is no title set by the fragment call {@link #setFragmentTitle()} then it will use
     * the value passed in via {@link #getTitle()} or {@link #getTitleLogo()}.
     */
    public final void refreshTitle() {
        // A title set by the subclass wins. Otherwise a non-zero logo beats the text title.
        if (!setFragmentTitle()) {
            if (getTitleLogo() != 0) {
                getNbcActivity().setActionBarHeaderToLogo(getTitleLogo());
            } else {
                getNbcActivity().setActionBarHeaderToText(getTitle());
            }
        }
    }

    /**
     * Use this method override if your title is more complex.
     * If a title is set it will override what is set via {@link #getTitle()} and
     * {@link #getTitleLogo()}
     *
     * @return true if this method changed the title of the fragment.
     */
    protected boolean setFragmentTitle() {
        return false;
    }

    protected String getTitle() {
        // With no arguments the title is null and the logo is 0, so the header falls back to text.
        return getArguments() == null ? null : getArguments().getString(ARGS_TITLE);
    }

    protected int getTitleLogo() {
        return getArguments() == null ? 0 : getArguments().getInt(ARGS_TITLE_LOGO);
    }

    /**
     * Refreshes and tracks the fragment when it becomes visible while resumed.
     *
     * @param isVisibleToUser
     *         is the fragment visible now.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This is read before super updates it, so the hidden-to-visible transition can be
        // detected.
        boolean wasVisible = getUserVisibleHint();
        NBCLog.d("NBCNavFragment", this + " setUserVisibleHint: " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Only the visible tab contributes menu items.
        setHasOptionsMenu(isVisibleToUser);

        // Only react when an already resumed fragment turns visible.
        if (isResumed() && isVisibleToUser && !wasVisible) {
            // Here the refresh depends on expiry, unlike onResume after a stop.
            refreshIfExpired();
            refreshTitle();
            NBCLog.d("NBCNavFragment", "Will track due to setUserVisible(true): " + this);
            trackDisplayEvent();
        }

    }

    public abstract void trackDisplayEvent();

}
