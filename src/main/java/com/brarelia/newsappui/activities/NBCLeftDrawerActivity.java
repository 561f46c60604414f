/*
 * Runs the main screen: a drawer layout with a left navigation drawer, a content container driven
 * by the fragment back stack, and a top pane for video that slides the bottom pane down when
 * shown. Navigation requests arrive from intents, search callbacks, event-bus events and menu
 * items. They are resolved through modelStore or apiManager observables delivered on the main
 * thread, and they end in showFront, showDetails or showSimpleDetails. Content fragments are
 * swapped through showFragment and safelyCommit. The isTopPaneShowing flag is shared by
 * showTopPane, hideTopPane, the top pane layout listener, back handling and the pane animator,
 * which removes the video fragment once the pane has slid shut. onCreate fixes the setup order:
 * restore state, find views, then wire search, the drawer toggle and the back stack listener.
 */
package com.brarelia.newsappui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.NBCSQLiteOpenHelper;
import com.brarelia.newsappcommon.model.store.StoryPosition;
import com.brarelia.newsappcommon.model.sync.FeedsService;
import com.brarelia.newsappcommon.network.ConnectivityHelper;
import com.brarelia.newsappcommon.rx.LogAndReturnNull;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.rx.ReportErrorObserverWithToast;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappcommon.utils.DebugHelper;
import com.brarelia.newsappcommon.utils.NetworkUtils;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.busevents.ShowMediaItemEvent;
import com.brarelia.newsappui.fragments.FrontFragment;
import com.brarelia.newsappui.fragments.NBCNavFragment;
import com.brarelia.newsappui.fragments.SimpleWebFragment;
import com.brarelia.newsappui.fragments.StandardFrontFragment;
import com.brarelia.newsappui.fragments.VideoPlayerFragment;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.utils.ActionBarHelper;
import com.brarelia.newsappui.utils.ActivityStarter;
import com.brarelia.newsappui.utils.ShareUtils;
import com.brarelia.newsappui.views.GlowingFloatingActionButton;
import com.brarelia.newsappui.views.NBCSearchView;
import com.brarelia.newsappui.views.SectionReaderFragment;
import com.brarelia.newsappui.views.SharePopup;
import com.brarelia.newsappui.views.StorylineReaderFragment;
import com.brarelia.newsappui.views.TextSizerView;
import com.brarelia.newsappui.web.customtabs.CustomTabActivityHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Abstract base screen: subclasses must supply doShowMultiFront and can override hooks such as
 * doOnDrawerOpen, getFrontFragment and setUpFloatingActionButton. It registers itself as the back
 * stack listener so the drawer indicator and app bar follow navigation depth.
 */
public abstract class NBCLeftDrawerActivity extends NBCActivity implements FragmentManager.OnBackStackChangedListener {

    protected final ConnectivityHelper connectivityHelper;
    protected final ApplicationVals appVals;

    private final DebugHelper debugHelper;

    /**
     * These tags are used both as fragment tags and as back stack entry names, because
     * getFragmentTransaction passes the same string to replace and addToBackStack; showFragment
     * compares the top entry's name with a tag to decide whether to replace it.
     */
    private final String videoFragmentTag = "videoPlayer";
    private final String storyDetailsTag = "storyDetails";
    private final String externalWebTag = "externalWeb";

    protected final String frontFragmentTag = "front";

    protected final String leftDrawerTag = "leftDrawer";
    /**
     * Bundle key under which consumedIntent is saved, so a recreated activity does not replay the
     * launch intent.
     */
    private final String consumedIntentExtra = "consumedIntentExtra";
    /**
     * Set once processIntent has handled the current intent, cleared in onNewIntent, and restored
     * in handleRestoredStates before onResume reads it.
     */
    protected boolean consumedIntent = false;

    protected DrawerLayout drawerLayout;
    protected ViewGroup leftDrawer;
    protected ViewGroup topPane;
    protected ViewGroup listsContainer;
    protected ViewGroup root;
    protected ViewGroup bottomPane;

    protected ActionBarDrawerToggle leftDrawerToggle;
    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;

    /**
     * When true, onBackPressed ignores back entirely, including the finish fallback.
     */
    protected boolean backPressDisabled = false;

    /**
     * Logical pane state, flipped before the slide animation starts, so the animator's end
     * listener and the layout listener read the target state rather than the on-screen one.
     */
    protected boolean isTopPaneShowing = false;
    /**
     * Created lazily by setupVideoPlayer and reused for later videos; the animator end listener
     * removes and clears it after the pane has been hidden.
     */
    protected VideoPlayerFragment videoFragment;

    /**
     * One animator serves both directions; showTopPane and hideTopPane set its from and to values
     * before each start, and its value is a translation in pixels equal to the top pane height
     * when fully shown.
     */
    ValueAnimator videoPaneAnimator;

    private View searchOverlay;

    /**
     * Dependencies are taken from the injector when the object is built, so they exist before any
     * lifecycle callback. The animator listeners set up here touch bottomPane, topPane and root,
     * which are only assigned in findViews, so the animator must not start before onCreate has
     * run.
     */
    public NBCLeftDrawerActivity() {
        super();
        this.connectivityHelper = D.I().getConnectivityHelper();
        this.appVals = D.I().getAppVals();
        this.debugHelper = D.I().getDebugHelper();

        // Single placeholder value; the real range is supplied by setFloatValues before every
        // start.
        videoPaneAnimator = ValueAnimator.ofFloat(0);
        videoPaneAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Both panes move by the same amount, so the content below is pushed down exactly
                // as far as the video pane slides in. Example: with a 600 px top pane, showing
                // animates both from 0 to 600.
                bottomPane.setTranslationY((float)valueAnimator.getAnimatedValue());
                topPane.setTranslationY((float)valueAnimator.getAnimatedValue());
            }
        });

        videoPaneAnimator.addListener(new AnimatorListenerAdapter() {
            // The bottom margin is cleared when the animation starts so that, while sliding, only
            // the translation offsets the content.
            @Override
            public void onAnimationStart(Animator animation) {
                ((ViewGroup.MarginLayoutParams) bottomPane.getLayoutParams()).bottomMargin = 0;
            }

            // At the end the margin is set to the final animated value, 600 after showing a 600 px
            // pane and 0 after hiding, and requestLayout applies it, so the laid-out size of the
            // bottom pane accounts for the offset.
            @Override
            public void onAnimationEnd(Animator animator) {
                ((ViewGroup.MarginLayoutParams) bottomPane.getLayoutParams()).bottomMargin = ((Float)((ValueAnimator)animator).getAnimatedValue()).intValue();
                root.requestLayout();
                // Only when the pane ends hidden is the video fragment removed, so the player
                // stays visible while sliding away; if showTopPane ran again before the end, the
                // flag is true and the fragment is kept.
                if (!isTopPaneShowing && videoFragment != null) {
                    safelyCommit(getSupportFragmentManager().beginTransaction().remove(videoFragment));
                    videoFragment = null;
                }
            }
        });
    }

    /**
     * Called once from onCreate; it only shows the dialog and does not stop the rest of setup.
     */
    private void checkNetwork() {
        if (!connectivityHelper.isConnected(this)) {
            baseActivityHelper.showNetworkErrorDialog();
        }
    }

    /**
     * True only when an action bar helper exists and it actually closed an open search.
     */
    private boolean dismissSearch() {
        ActionBarHelper actionBarHelper = baseActivityHelper.getActionBarHelper();
        return actionBarHelper != null && actionBarHelper.dismissSearch();
    }

    /**
     * Back handling in priority order: close an open drawer, close search, hide the video pane
     * first in landscape, otherwise pop the back stack, and hide the pane only when nothing can be
     * popped. Example in portrait with the pane showing and two back stack entries: the first back
     * pops an entry, the second hides the pane, and the third returns false so the activity
     * finishes.
     */
    private boolean doOnBackPress() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawers();
            return true;
        }

        if (dismissSearch()) {
            return true;
        }

        if (isTopPaneShowing && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideTopPane();
            return true;
        } else {
            if (goBack()) {
                return true;
            } else if (isTopPaneShowing) {
                hideTopPane();
                return true;
            }
        }

        return false;
    }

    /**
     * Restores consumedIntent before onResume calls processIntent, then clears fragments restored
     * by the framework.
     */
    private void handleRestoredStates(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            consumedIntent = savedInstanceState.getBoolean(consumedIntentExtra);
        }

        // Pop the back stack to clear any left over fragments from the last instantiation of this
        // activity.
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Cleanup fragments
        Fragment existingVideoFragment = fm.findFragmentByTag(videoFragmentTag);
        // A new instance starts with videoFragment null and isTopPaneShowing false, so a restored
        // player fragment would be left over; it is removed here instead.
        if (existingVideoFragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(existingVideoFragment);
            safelyCommit(transaction);
        }

        // The restored drawer fragment is removed as well, so no copy remains under leftDrawerTag.
        Fragment existingLeftDrawerFragment = fm.findFragmentByTag(leftDrawerTag);
        if (existingLeftDrawerFragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(existingLeftDrawerFragment);
            safelyCommit(transaction);
        }
    }

    /**
     * The toggle exists only when the layout has a drawer layout; leftDrawerToggle stays null
     * otherwise, and every later use checks for that.
     */
    private void setupLeftActionBarToggle() {
        if (drawerLayout != null) {
            leftDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    R.string.app_name,
                    R.string.app_name) {

                // The drawer view is set to GONE after closing and back to VISIBLE when opened;
                // the options menu is rebuilt on both transitions.
                public void onDrawerClosed(View view) {
                    ActivityCompat.invalidateOptionsMenu(NBCLeftDrawerActivity.this);
                    leftDrawer.setVisibility(View.GONE);
                }

                // Tracks the menu-open event, then runs the subclass hook after the drawer is
                // visible.
                public void onDrawerOpened(View drawerView) {
                    ActivityCompat.invalidateOptionsMenu(NBCLeftDrawerActivity.this);
                    eventTracker.trackEventMenuOpen();
                    leftDrawer.setVisibility(View.VISIBLE);

                    doOnDrawerOpen();
                }
            };
            drawerLayout.setDrawerListener(leftDrawerToggle);
        }
        // Title clicks follow the same rule as the home menu item: a first click closes an open
        // search, and otherwise it acts as a home button press.
        setTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionBarHelper actionBarHelper = baseActivityHelper.getActionBarHelper();
                if (actionBarHelper != null) {
                    NBCSearchView searchView = actionBarHelper.getSearchView();
                    if (searchView != null && searchView.dismissSearch()) {
                        return;
                    }
                }
                doHomeButtonPress();
            }
        });
    }

    /**
     * The overlay must already be found by findViews, since it is handed to the action bar helper
     * here; nothing is wired when there is no helper.
     */
    private void setupSearch() {
        ActionBarHelper actionBarHelper = baseActivityHelper.getActionBarHelper();
        if (actionBarHelper != null) {
            actionBarHelper.setSearchOverlay(searchOverlay);
            actionBarHelper.setSearchListener(new NBCSearchListener() {
                @Override
                public void onSearchResultsLoaded(String query) {
                    // Search results can be reported from another thread, so the front change is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The query is passed as titleText, so showFrontBase shows it as the
                            // title instead of the looked-up section title; the drawer is then
                            // closed after a 500 ms delay.
                            showFront("XXXsearch", query, 0);
                            closeLeftDrawer(true);
                        }
                    });
                }

                @Override
                public void onSearchBoxShown() {
                    // Make sure that the search view is shown and is not scrolled off the screen.
                    appBarLayout.setExpanded(true, true);
                    invalidateOptionsMenuInternal();
                }

                @Override
                public void onSearchBoxHidden() {
                    invalidateOptionsMenuInternal();
                }
            });
        }
    }

    /**
     * Confirmation dialog for clearing history; cancel only dismisses it.
     */
    private void showDeleteHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.clear_history_confirmation)
                .setPositiveButton(R.string.clear_history, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The delete runs asynchronously; success shows a toast and failure shows
                        // the error toast from the observer.
                        untilPauseOrSaveInstance(modelStore.deleteHistory()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ReportErrorObserverWithToast<Integer>("clearHistory", NBCLeftDrawerActivity.this, R.string.unable_to_clear_history) {
                                    @Override
                                    public void onNext(Integer integer) {
                                        Toast.makeText(NBCLeftDrawerActivity.this, R.string.history_cleared, Toast.LENGTH_SHORT).show();
                                    }
                                }));

                        // The history front is shown right away, without waiting for the delete to
                        // finish.
                        showFront("XXXhistory");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
                );
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Looks up the first feed that contains the item and uses it as the host feed; lookup errors
     * become null through onErrorReturn, so the item is still shown, just without a host feed.
     */
    private void showItem(final String promotedViaName, final NewsItem newsItem) {
        untilPauseOrSaveInstance(modelStore
                .getPositionInFirstFeedContaining(newsItem.getId())
                .onErrorReturn(new LogAndReturnNull<StoryPosition>("NBCLeftDrawer:loadNewsItemById"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StoryPosition>() {
                    @Override
                    public void call(StoryPosition storyPosition) {
                        if (storyPosition == null) {
                            showDetails(null, promotedViaName, newsItem);
                        } else {
                            showDetails(storyPosition.getFeedId(), promotedViaName, newsItem);
                        }
                    }
                }));
    }

    /**
     * Tries to open the URL in a browser or custom tab; only when that is not possible does the
     * fallback show it in an in-app web fragment.
     */
    private void showSimpleDetails(final String url) {
        closeLeftDrawer(false);

        ActivityStarter.startBrowser(this, Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback() {
            @Override
            public void openUri(Context context, Uri uri) {
                SimpleWebFragment simpleWebFragment = new SimpleWebFragment(url);
                // Passing true makes a web fragment replace a web fragment already on top instead
                // of stacking on it.
                showFragment(simpleWebFragment, externalWebTag, true);
            }
        });
    }

    /**
     * The open check happens at call time, and the close is always posted, even with a zero delay,
     * so it runs after the current message; true waits 500 ms.
     */
    protected void closeLeftDrawer(boolean delay) {
        if (drawerLayout != null && isLeftDrawerOpen()) {
            drawerLayout.postDelayed(new Runnable() {
                public void run() {
                    drawerLayout.closeDrawers();
                }
            }, delay ? 500 : 0);
        }
    }

    /**
     * Since && binds tighter than ||, in landscape with the video pane showing the drawer is
     * toggled without popping anything. Otherwise goBack is tried first and the drawer toggles
     * only when there is nothing left to pop.
     */
    protected final void doHomeButtonPress() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isTopPaneShowing
                || !goBack()) {
            toggleLeftDrawer();
        }
    }

    /**
     * Hook run after the drawer has opened and been made visible; empty by default.
     */
    protected void doOnDrawerOpen() { }

    /**
     * Called from showFrontOrMultiFront for feeds of type MultifeedParent; itemId may be null.
     */
    protected abstract void doShowMultiFront(Feed feed, String itemId);

    /**
     * Must run before setupSearch, setupLeftActionBarToggle and any pane animation, since those
     * read the views assigned here; the top pane is the video container.
     */
    protected void findViews() {
        this.listsContainer = (ViewGroup) findViewById(R.id.listsContainer);
        this.searchOverlay = findViewById(R.id.searchOverlay);
        this.topPane = (ViewGroup) findViewById(R.id.videoContainer);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        this.leftDrawer = (ViewGroup) findViewById(R.id.left_drawer);
        this.root = (ViewGroup) findViewById(R.id.root);
        this.bottomPane = (ViewGroup)findViewById(R.id.bottomPane);
        this.appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);

        this.topPane.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // While showing, the top pane gets a negative top margin equal to its height and
                // is translated down by the same height. Example: a 600 px pane gets topMargin
                // -600 and translation 600. Outside an animation the translations are snapped to
                // the current height, so a resize keeps both panes aligned.
                if (isTopPaneShowing) {
                    ((ViewGroup.MarginLayoutParams)topPane.getLayoutParams()).topMargin = -topPane.getHeight();

                    if (!videoPaneAnimator.isRunning()) {
                        bottomPane.setTranslationY(isTopPaneShowing ? topPane.getHeight() : 0);
                        topPane.setTranslationY(isTopPaneShowing ? topPane.getHeight() : 0);
                    }
                }
            }
        });
    }

    @Nullable
    protected FragmentManager.BackStackEntry getCurrentBackStackEntry() {
        // Returns the topmost back stack entry, or null when the stack is empty.
        return getSupportFragmentManager().getBackStackEntryCount() != 0 ? getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1) : null;
    }

    @Nullable
    protected NBCNavFragment getCurrentFragment() {
        // The cast assumes the content container holds an NBCNavFragment; an empty container gives
        // null.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        return (NBCNavFragment) fragment;
    }

    /**
     * The same quick fade is used for enter, exit, pop enter and pop exit. The tag is reused as
     * the back stack name, which showFragment relies on.
     */
    protected FragmentTransaction getFragmentTransaction(Fragment fragment, String fragmentTag) {
        int fadeInRes = R.anim.quick_fade_in;
        int fadeOutRes = R.anim.quick_fade_out;
        return getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(fadeInRes, fadeOutRes, fadeInRes, fadeOutRes)
                .replace(R.id.content_container, fragment, fragmentTag)
                .addToBackStack(fragmentTag);
    }

    /**
     * Factory hook for front fragments; the default builds a StandardFrontFragment.
     */
    protected FrontFragment getFrontFragment(String id, @Nullable String titleText, int titleLogo) {
        return new StandardFrontFragment(id, titleText, titleLogo);
    }

    /**
     * @return true if the activity handled the back press downstream, false otherwise.
     */
    protected boolean goBack() {
        // handle fragment backstack
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // Only pops while more than one entry exists, so the root entry is never popped here:
            // with one entry it returns false. The back event is read before popping, so it
            // belongs to the fragment being left.
            if (getCurrentFragment().getBackEvent() != null) {
                eventTracker.trackEventBackButton(getCurrentFragment().getBackEvent());
            }

            getSupportFragmentManager().popBackStackImmediate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns to the first back stack entry and closes the drawer at once.
     */
    public void goHome() {
        popToTop();
        closeLeftDrawer(false);
    }

    /**
     * Restores the default orientation and animates from the current pane height down to 0; the
     * video fragment is removed by the animator end listener, not here.
     */
    public void hideTopPane() {
        if (isTopPaneShowing) {
            setDefaultOrientation();
            isTopPaneShowing = false;

            videoPaneAnimator.setFloatValues(topPane.getHeight(), 0);
            videoPaneAnimator.start();
        }
    }

    protected void invalidateOptionsMenuInternal() {
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * False when the layout has no drawer.
     */
    protected boolean isLeftDrawerOpen() {
        if (drawerLayout != null && leftDrawer != null) {
            return drawerLayout.isDrawerOpen(leftDrawer);
        }
        return false;
    }

    /**
     * False when there is no action bar helper.
     */
    public boolean isSearchViewShown() {
        return baseActivityHelper.getActionBarHelper() != null && baseActivityHelper.getActionBarHelper().isSearchShown();
    }

    @Override
    public void onBackPressed() {
        // When doOnBackPress consumed nothing, the activity is finished.
        if (!backPressDisabled) {
            if (!doOnBackPress()) {
                finish();
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        if (leftDrawerToggle != null) {
            // The drawer indicator is shown only at exactly one entry, the root front; deeper
            // entries show the up arrow instead.
            leftDrawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 1);
        }

        invalidateOptionsMenu();

        // The app bar is re-expanded after the short animation duration, so a toolbar scrolled
        // away on the previous screen shows again once the fade has run.
        appBarLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(true, true);
            }
        }, getResources().getInteger(R.integer.anim_duration_short));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fullscreen state is re-applied for the new configuration, and the toggle is told so
        // that its icon matches.
        setFullscreenState(newConfig);

        if (leftDrawerToggle != null) {
            leftDrawerToggle.onConfigurationChanged(newConfig);
        }

        if (isTopPaneShowing) {
            // The pane height can change with orientation, so after 500 ms the bottom margin is
            // reset to the new top pane height, read after the new layout.
            bottomPane.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup.MarginLayoutParams) bottomPane.getLayoutParams()).bottomMargin = topPane.getHeight();
                    bottomPane.requestLayout();
                }
            }, 500);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: restored fragments are cleared before views are found, and search and the
        // drawer toggle need the views from findViews. The back stack listener is added last, so
        // earlier pops do not reach it.
        super.onCreate(savedInstanceState);

        handleRestoredStates(savedInstanceState);

        setDefaultOrientation();
        setFullscreenState(getResources().getConfiguration());
        checkNetwork();
        findViews();
        setupAnalyticsDebug();
        setupSearch();
        setupLeftActionBarToggle();
        setUpFloatingActionButton();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reports the size in bytes of the local database file when the activity is destroyed.
        eventTracker.trackCurrentDBSize(getDatabasePath(NBCSQLiteOpenHelper.getNEO_MODEL_DB_NAME()).length());

        // Only in debug mode was a debug view attached by setupAnalyticsDebug, so only then is it
        // removed.
        if (D.I().isDebugMode()) {
            debugHelper.removeDebugView();
        }
    }

    /**
     * These handlers are invoked through the event bus by method name on the main thread, which is
     * why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FeedsService.Event.OnLoadError event) {
        Toast.makeText(this, R.string.network_failure_first_run, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShowMediaItemEvent event) {
        showMediaItem(event.host, event.url);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ActivityStarter.StartBrowserEvent event) {
        ActivityStarter.startBrowser(this, event.uri);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShareUtils.ShareNewsItemEvent event) {
        // The share popup is created and then shown centered over the root view.
        SharePopup popup = new SharePopup(root, event.shareableNewsItem);
        popup.onCreate();
        popup.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // On leaving multi-window mode, the orientation is re-applied: the user default while the
        // video pane is showing, otherwise the activity default.
        if (!isInMultiWindowMode) {
            if (isTopPaneShowing) {
                setRequestedOrientation(defaultUserOrientation);
            } else {
                setDefaultOrientation();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clearing the flag lets onResume process the new intent, and setIntent makes getIntent
        // return it.
        consumedIntent = false;
        super.onNewIntent(intent);

        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBarHelper actionBarHelper = baseActivityHelper.getActionBarHelper();

        // Home always consumes the click: first it closes an open search, otherwise it acts as a
        // home button press.
        if (item.getItemId() == android.R.id.home) {
            if (actionBarHelper != null) {
                NBCSearchView searchView = actionBarHelper.getSearchView();
                if (searchView != null && searchView.dismissSearch()) {
                    return true;
                }
            }

            doHomeButtonPress();
            return true;
        }else if (item.getItemId() == R.id.menu_search && actionBarHelper != null) {
            showSearch();
        }
        else if (item.getItemId() == R.id.menu_text_sizer) {
            showTextSizer();
        }
        else if (item.getItemId() == R.id.menu_overflow) {
            closeLeftDrawer(false);
        } else if (item.getItemId() == R.id.menu_clear_history) {
            showDeleteHistoryDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synchronises the drawer indicator with the drawer's restored open state once the view
        // state is restored.
        if (leftDrawerToggle != null) {
            leftDrawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; consumedIntent keeps the same intent from being handled twice.
        processIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(consumedIntentExtra, consumedIntent);
    }

    /**
     * Mirror of closeLeftDrawer: opens from the start edge, after 500 ms when delay is true.
     */
    protected void openLeftDrawer(boolean delay) {
        if (drawerLayout != null && !isLeftDrawerOpen()) {
            drawerLayout.postDelayed(new Runnable() {
                public void run() {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }, delay ? 500 : 0);
        }
    }

    /**
     * Default settings behaviour is to open the drawer after the 500 ms delay; subclasses may
     * override.
     */
    protected void openSettings() {
        openLeftDrawer(true);
    }

    protected void popToTop() {
        // Pops every entry above the one with id 0, leaving that first entry in place. Titles are
        // refreshed in a posted runnable, after the restored fragment is back in the container.
        getSupportFragmentManager().popBackStackImmediate(0, 0);
        root.post(new Runnable() {
            @Override
            public void run() {
                if (getCurrentFragment() != null) {
                    getCurrentFragment().refreshTitle();
                }
            }
        });
    }

    /**
     * Resolves redirects for the id, then on the main thread decides. If the final URL is from a
     * valid story host and has a last path segment, that segment is looked up as a feed id. For
     * example, a segment that matches a Section feed opens showFrontOrMultiFront with that id. Any
     * other result, including no matching feed, opens the URL as an item.
     */
    public void processIdIntent(final String idString) {
        if (TextUtils.isEmpty(idString)) {
            return;
        }

        NetworkUtils.rxGetRedirectedUrl(idString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<String>("processIdIntentRedirect") {
                    @Override
                    public void onNext(final String redirectedUrl) {
                        Uri uri = Uri.parse(redirectedUrl);
                        final String lastPathSegment = uri.getLastPathSegment();
                        if (appConfig.getConfig().isUrlFromValidStoryHost(redirectedUrl) && !TextUtils.isEmpty(lastPathSegment)) {
                            untilPauseOrSaveInstance(modelStore
                                    .feedById(lastPathSegment)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ReportErrorObserverWithToast<Feed>("processIdIntent", NBCLeftDrawerActivity.this, R.string.unable_to_load) {
                                        @Override
                                        public void onNext(Feed feed) {
                                            // Section and multifeed links open a front; anything else opens as an item.
                                            if (feed != null &&
                                                    (feed.getType() == Feed.Type.Section ||
                                                            feed.getType() == Feed.Type.MultifeedParent ||
                                                            feed.getType() == Feed.Type.MultifeedChild ||
                                                            feed.getPlaylistType() == Feed.PlaylistType.MultifeedChild)) {
                                                showFrontOrMultiFront(feed.getId(), null);
                                            } else {
                                                showItem(redirectedUrl);
                                            }
                                        }
                                    })
                            );
                        } else {
                            showItem(redirectedUrl);
                        }
                    }
                });
    }

    protected void processIntent() {
        // Intents relaunched from the recents list are skipped, so an old link is not replayed.
        // Only the first matching extra is handled and then removed, and the intent is marked
        // consumed even when no extra matched.
        if (!consumedIntent && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            if (getIntent().hasExtra("titleNoId")) {
                showNoNotificationUrlDialog(getIntent().getExtras().getString("titleNoId"));
                getIntent().removeExtra("titleNoId");
            } else if (getIntent().hasExtra("id")) {
                processIdIntent(getIntent().getStringExtra("id"));
                getIntent().removeExtra("id");
            } else if (getIntent().getBooleanExtra("openToSettings", false)) {
                ActivityStarter.startNotificationSettings(this);
                getIntent().removeExtra("openToSettings");
            }
            consumedIntent = true;
        }
    }

    /**
     * Use this method for any fragment transactions. It protects against the activity trying to
     * commit a fragment transaction when it has been saved already (not accepting new transactions).
     * In that case the Crash manager gets a non-fatal report and -1 is returned.
     * @param transaction FragmentTransaction to be committed
     */
    protected int safelyCommit(FragmentTransaction transaction) {

        int transactionId;

        try {
            // The commit is asynchronous; the returned id identifies a back stack entry only when
            // addToBackStack was called, and is negative otherwise.
            transactionId = transaction.commit();
        } catch (IllegalStateException e) {
            D.I().getCrashManager().reportNonfatal(e, "fragment transaction");
            transactionId = -1;
        }

        return transactionId;
    }

    @Override
    public void setContentView() {
        // The toolbar from the layout is made the support action bar, so menu and home callbacks
        // go through it.
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    protected void setUpFloatingActionButton() {
        GlowingFloatingActionButton openTodaysDigestFloatingActionButton =
                (GlowingFloatingActionButton) findViewById(R.id.openDigestFloatingActionButton);

        // The digest button is always hidden here; a subclass can override this to show it.
        openTodaysDigestFloatingActionButton.setVisibility(View.GONE);
    }

    protected void setupAnalyticsDebug() {
        // Only in debug mode is the analytics list shown; its initial visibility comes from the
        // preference, defaulting to false.
        if (D.I().isDebugMode()) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.analytics_debug_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            debugHelper.setDebugView(recyclerView);
            eventBus.post(new DebugHelper.DisplayEvent(
                    prefs.getBoolean(getResources().getString(R.string.pref_key_analytics_log), false)));
        }
    }

    protected void setupVideoPlayer(String videoId, String hostId, String videoPlaylistId) {
        // The player fragment is created and committed once, and later calls retarget the same
        // instance. A non-empty hostId selects host mode; otherwise the playlist id is used.
        if (videoFragment == null) {
            videoFragment = new VideoPlayerFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.videoContainer, videoFragment, videoFragmentTag);
            safelyCommit(transaction);
        }

        if (!TextUtils.isEmpty(hostId)) {
            videoFragment.setVideoWithHost(videoId, hostId);
        } else {
            videoFragment.setVideoWithPlaylist(videoId, videoPlaylistId);
        }
    }

    /**
     * Dispatch order: a link-out URL always wins, then the item type picks video, slideshow, image
     * or the reader; the options menu is rebuilt in every case.
     */
    protected void showDetails(@Nullable String hostFeedId, String promoterFeedId, NewsItem newsItem) {
        closeLeftDrawer(false);

        if (!TextUtils.isEmpty(newsItem.getLinkOut())) {
            ActivityStarter.startBrowser(this, Uri.parse(newsItem.getLinkOut()));
        }
        else if (newsItem.getType() == NewsItem.Type.Video) {
            // The item id, the promoter feed id and the host feed id are passed in that order as
            // video, host and playlist ids, so a non-empty promoter puts the player in host mode.
            showTopPane();

            setupVideoPlayer(newsItem.getId(), promoterFeedId, hostFeedId);
        }
        else if (newsItem.getType() == NewsItem.Type.Slideshow) {
            ActivityStarter.startSlideShow(this, newsItem.getId(), promoterFeedId);
        }
        else if (newsItem.getType() == NewsItem.Type.Image) {
            ActivityStarter.startImageActivity(this, promoterFeedId, newsItem.getId());
        }
        else {
            showReaderFragment(hostFeedId, newsItem);
        }

        invalidateOptionsMenuInternal();
    }

    protected int showFragment(Fragment fragment, String tag) {
        // Pushes a new entry without replacing a top entry of the same tag.
        return showFragment(fragment, tag, false);
    }

    /**
     * @param popBackStack - If true the current backstack entry will be popped if it has the same tag as tag
     * @return a non-negative number that identifies the backstack entry for this transaction. A negative number indicates a failure.
     */
    protected int showFragment(Fragment fragment, String tag, boolean popBackStack) {
        // Reordering is allowed so the optional pop and this replace can run as one optimised
        // batch.
        FragmentTransaction transaction = getFragmentTransaction(fragment, tag).setReorderingAllowed(true);

        final FragmentManager.BackStackEntry backStackEntry = getCurrentBackStackEntry();
        // The pop is queued before the commit and both run as one reordered batch, so a new fragment
        // with the same tag replaces the top entry instead of stacking, and the entry under it is
        // not brought back in between. For example, front then front leaves one "front" entry.
        if (popBackStack && backStackEntry != null && tag.equals(backStackEntry.getName())) {
            getSupportFragmentManager().popBackStack();
        }

        // Returns the commit id, or -1 when safelyCommit caught the state exception.
        return safelyCommit(transaction);
    }

    public final void showFront(String id) {
        showFront(id, null, 0);
    }

    public void showFront(String id, @Nullable String titleText, int titleLogo) {
        // The settings id opens the drawer instead of a front. In both cases the drawer is closed
        // and the menu rebuilt, the close running at once before the delayed open.
        if ("XXXsettings".equals(id)) {
            openSettings();
        } else {
            showFrontBase(id, titleText, titleLogo);
        }

        closeLeftDrawer(false);
        invalidateOptionsMenuInternal();
    }

    /**
     * The section title lookup turns errors into null, and an explicit titleText overrides it. For
     * example, showSearch passes "", which is not null, so the front gets an empty title rather
     * than the looked-up one. Fronts use the front tag with replacement, so front after front
     * leaves one entry.
     */
    protected void showFrontBase(final String id, @Nullable final String titleText, final int titleLogo) {
        untilPauseOrSaveInstance(titleForSectionId(id)
                .onErrorReturn(new LogAndReturnNull<String>("showFront:getTitle:" + id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<String>("showFront:frontOrRelated") {
                    @Override
                    public void onNext(String s) {
                        showFragment(getFrontFragment(id, titleText != null ? titleText : s, titleLogo), frontFragmentTag, true);
                    }
                }));
    }

    /**
     * Only MultifeedParent feeds go to the subclass's multi-front; any other or missing feed opens
     * a plain front. Lookup errors show the unable-to-load toast.
     */
    public final void showFrontOrMultiFront(final String id, final String itemId) {
        untilPauseOrSaveInstance(modelStore
        .feedById(id)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ReportErrorObserverWithToast<Feed>("showMultiFront:getFeed:" + id, this, R.string.unable_to_load) {
            @Override
            public void onNext(Feed feed) {
                if (feed != null && feed.getType() == Feed.Type.MultifeedParent) {
                    doShowMultiFront(feed, itemId);
                } else {
                    showFront(id);
                }
            }
        }));
    }

    /**
     * Tracks history and saved menu picks before showing the front; other ids are shown without
     * tracking.
     */
    public final void showFrontUserInitiated(String feedId) {
        if ("XXXhistory".equals(feedId)) {
            eventTracker.trackEventMenuOpenHistory();
        } else if ("XXXsaved".equals(feedId)) {
            eventTracker.trackEventMenuOpenSaved();
        }

        showFront(feedId);
    }

    /**
     * URLs from valid story hosts are fetched, or read locally when present; failures map to null
     * and fall back to the web view, as do URLs from other hosts.
     */
    public final void showItem(final String url) {
        if (appConfig.getConfig().isUrlFromValidStoryHost(url)) {
            untilPauseOrSaveInstance(apiManager.getNewsItemIfNotLocal(url)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new LogAndReturnNull<NewsItem>("NBCLeftDrawer:loadNewsItemById"))
                    .subscribe(new Action1<NewsItem>() {
                        @Override
                        public void call(NewsItem newsItem) {
                            if (newsItem == null) {
                                showSimpleDetails(url);
                            } else {
                                showItem(null, newsItem);
                            }
                        }
                    }));
        } else {
            showSimpleDetails(url);
        }
    }

    /**
     * The id is checked as a URL for its host and also used as the item id; a missing or failed
     * item falls back to the web view.
     */
    public void showItemInSection(final @Nullable String sectionId, final String id) {
        if (appConfig.getConfig().isUrlFromValidStoryHost(id)) {
            untilPauseOrSaveInstance(modelStore.newsItemById(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new LogAndReturnNull<NewsItem>("showDetails:" + sectionId + ":" + id))
                    .subscribe(new Action1<NewsItem>() {
                        @Override
                        public void call(NewsItem newsItem) {
                            if (newsItem == null) {
                                showSimpleDetails(id);
                            } else {
                                showDetails(sectionId, null, newsItem);
                            }
                        }
                    }));
        } else {
            showSimpleDetails(id);
        }
    }

    /**
     * The host is passed as the promoter feed; a missing item or an error is ignored without
     * feedback.
     */
    public final void showMediaItem(final String host, final String linkedId) {
        untilPauseOrSaveInstance(modelStore.getMediaItem(host, linkedId)
                .onErrorReturn(new LogAndReturnNull<NewsItem>("NBCLeftDrawer:showPossibleMediaItem:" + host + ":" + linkedId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewsItem>() {
                    @Override
                    public void call(NewsItem newsItem) {
                        if (newsItem != null) {
                            showItem(host, newsItem);
                        }
                    }
                }));
    }

    public void showNoNotificationUrlDialog(final String titleNoId) {
        // Posted so the dialog opens after the current message, since this is reached from
        // processIntent during onResume.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                baseActivityHelper.showNoNotificationUrlDialog(titleNoId);
            }
        });

    }

    protected void showReaderFragment(@Nullable final String sectionId,
                                      final NewsItem newsItem) {
        // With no section or no storyline, the plain section reader is shown at once. Otherwise
        // the feed is looked up, bound to the untilDestroy lifetime, and a TopStorylines playlist
        // selects the storyline reader. A failed lookup becomes null, which selects the section
        // reader.
        if (TextUtils.isEmpty(sectionId) || newsItem.getStoryline() == null) {
            showFragment(
                    new SectionReaderFragment(sectionId, newsItem.getId(), newsItem.getSectionLabel()),
                    storyDetailsTag, true);
        } else {
            untilDestroy(modelStore
                    .feedById(sectionId)
                    .onErrorReturn(new LogAndReturnNull<Feed>("showReaderFragment:getFeed:" + sectionId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Feed>() {
                        @Override
                        public void call(Feed feed) {
                            SectionReaderFragment fragment;
                            if (feed != null && feed.getPlaylistType() == Feed.PlaylistType.TopStorylines) {
                                fragment = new StorylineReaderFragment(sectionId, newsItem.getId(), newsItem.getSectionLabel());
                            } else {
                                fragment = new SectionReaderFragment(sectionId, newsItem.getId(), newsItem.getSectionLabel());
                            }

                            showFragment(
                                    fragment,
                                    storyDetailsTag, true);
                        }
                    }));
        }
    }

    public void showSearch() {
        // Assumes an action bar helper exists; onOptionsItemSelected checks this before calling.
        baseActivityHelper.getActionBarHelper().showSearch();

        drawerLayout.closeDrawer(leftDrawer);
        showFront("XXXsearch", "", 0);
    }

    public void showTextSizer() {
        drawerLayout.closeDrawer(leftDrawer);

        View popupContent = new TextSizerView(this);
        // The popup is focusable, so outside touches and back dismiss it, and its background is
        // transparent. It overlaps its anchor and is aligned to the right edge of the root view.
        PopupWindow popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        PopupWindowCompat.setOverlapAnchor(popupWindow, true);
        PopupWindowCompat.showAsDropDown(popupWindow, root, 0, 0, Gravity.RIGHT);
    }

    protected void showTopPane() {
        if (!isTopPaneShowing) {
            // The orientation switches to the user default while video shows, and the pane
            // animates from 0 to its current height; a second call while showing does nothing.
            setRequestedOrientation(defaultUserOrientation);

            isTopPaneShowing = true;

            videoPaneAnimator.setFloatValues(0, topPane.getHeight());
            videoPaneAnimator.start();
        }
    }

    protected void toggleLeftDrawer() {
        if (drawerLayout != null && leftDrawer != null) {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer);
            } else if (drawerLayout.getDrawerLockMode(leftDrawer) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                drawerLayout.openDrawer(leftDrawer);
            }
        }
    }
}
