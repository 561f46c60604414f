/*
 * Adds a full-screen digest fragment, an external search web page and a "more videos" front to a
 * tabbed news activity. The digest can open from the floating button, from an intent carrying
 * "titleNoId", or automatically when the "shouldLaunchDigest" preference is set. The tag strings
 * double as back stack entry names. goBack, onBackStackChanged, onConfigurationChanged and
 * showDetails branch on whether the top entry is the digest or the search page.
 * allowDigestAutoLaunch starts from a user setting in onCreate and is cleared once a digest opens
 * or 30 seconds after the button is set up.
 */
package com.brarelia.today.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager.BackStackEntry;
import androidx.fragment.app.FragmentTransaction;

import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.sync.FeedsService;
import com.brarelia.newsappcommon.rx.LogAndReturnNull;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.utils.NBCDateUtils;
import com.brarelia.newsappui.activities.TabbedMainActivity;
import com.brarelia.newsappui.fragments.FrontFragment;
import com.brarelia.newsappui.fragments.HomePagerFragment;
import com.brarelia.newsappui.fragments.SimpleWebFragment;
import com.brarelia.newsappui.settings.TabbedAppSettingsFragment;
import com.brarelia.newsappui.views.GlowingFloatingActionButton;
import com.brarelia.newsappui.views.NBCCollapsingToolbarLayout;
import com.brarelia.today.R;
import com.brarelia.today.fragments.DigestFragment;
import com.brarelia.today.fragments.MoreVideosFrontFragment;
import com.brarelia.today.fragments.TodayFrontFragment;
import com.brarelia.today.fragments.TodayHomePagerFragment;
import com.brarelia.today.fragments.TodaySettingsFragment;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class TodayTabbedActivity extends TabbedMainActivity {
    /**
     * Used both as fragment tags and as back stack entry names, so other methods can find the top
     * screen by comparing names with these strings.
     */
    private final String digestTag = "digestFragment";
    private final String searchWebTag = "searchWebFragment";
    private final String moreVideosFrontTag = "morevideosfront";
    private GlowingFloatingActionButton openDigestButton;
    /**
     * Decides whether a pending launch request opens the digest directly or only highlights the
     * button.
     */
    private boolean allowDigestAutoLaunch = false;
    private NBCCollapsingToolbarLayout toolbarLayout;

    /**
     * The digest opens only when the flag is set, the button exists and auto-launch is still
     * allowed. When the flag is set but auto-launch is not allowed, the button is only
     * highlighted. The flag stays true in that case and when the button is null, because only
     * openDigest writes it back to false.
     */
    private void autoLaunchDigest() {
        boolean shouldLaunch = prefs.getBoolean("shouldLaunchDigest", false);
        if (shouldLaunch) {
            clearDigestLaunchParams();
            if (openDigestButton != null) {
                if (allowDigestAutoLaunch) {
                    openDigest(true);
                } else {
                    openDigestButton.setActive();
                }
            }
        }
    }

    /**
     * Resets only the stored digest position to 0 and leaves the "shouldLaunchDigest" flag
     * untouched.
     */
    private void clearDigestLaunchParams() {
        prefs.edit().putInt(DigestFragment.getPrefKeyDigestPosition(), 0).apply();
    }

    /**
     * Estimates the button centre by assuming it sits 20dp from the bottom-right screen corner.
     * Example: a 1080x1920 screen at density 3 with a 168px button gives a gap of 60, x =
     * 1080-60-84 = 936 and y = 1920-60-84 = 1776. Before the button is laid out its size is 0, so
     * the origin falls exactly at the gap from the corner.
     */
    private Pair computeDigestRevealOrigin() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int FIXED_GAP = (int) (20 * getResources().getDisplayMetrics().density);
        final int revealOriginX = size.x - FIXED_GAP - (openDigestButton.getWidth() / 2);
        final int revealOriginY = size.y - FIXED_GAP - (openDigestButton.getHeight() / 2);

        return new Pair<>(revealOriginX, revealOriginY);
    }

    /**
     * @param animate flag indicating whether the launch of the digest should be animated
     */
    private void openDigest(boolean animate) {
        BackStackEntry currentBackStackEntry = getCurrentBackStackEntry();
        // The digest is not stacked twice when it is already on top, but the flag and
        // allowDigestAutoLaunch below are cleared either way.
        if (currentBackStackEntry == null || !currentBackStackEntry.getName().equals(digestTag)) {
            Fragment digestFragment;
            Bundle args = new Bundle();
            args.putBoolean("ANIMATE_REVEAL", animate);
            // The returned Pair is raw, so its elements must be cast back to Integer.
            Pair origin = computeDigestRevealOrigin();
            args.putInt("REVEAL_X", (Integer) origin.first);
            args.putInt("REVEAL_Y", (Integer) origin.second);
            digestFragment = new DigestFragment(args);

            // Unlike the content fragments, the digest replaces R.id.root, the whole root
            // container. It is recorded under digestTag so the name checks elsewhere recognise it.
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.root, digestFragment, digestTag)
                    .addToBackStack(digestTag);
            safelyCommit(transaction);
        }
        // Clearing both values stops autoLaunchDigest and onResume from acting on the same request
        // again.
        prefs.edit().putBoolean("shouldLaunchDigest", false).apply();
        allowDigestAutoLaunch = false;
    }

    @Override
    protected void doShowMultiFront(Feed feed, String itemId) {
        // Multi-fronts not currently supported
    }

    /**
     * Every content fragment, including the search page, goes through here. A visible digest is
     * hidden in the same transaction, so popping the new entry also reverses the hide.
     */
    @Override
    protected FragmentTransaction getFragmentTransaction(Fragment
            newFragment, String newFragTag) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.quick_fade_in, R.anim.quick_fade_out,
                        R.anim.quick_fade_in, R.anim.quick_fade_out);

        Fragment digestFragment = getSupportFragmentManager().findFragmentByTag(digestTag);
        if (digestFragment != null && !digestFragment.isHidden()) {
            tx.hide(digestFragment);
        }

        return tx
                .replace(R.id.content_container, newFragment, newFragTag)
                .addToBackStack(newFragTag);
    }

    @Override
    protected FrontFragment getFrontFragment(String sectionId, String
            title, int
                                                     titleLogo) {
        return new TodayFrontFragment(sectionId, title, titleLogo);
    }

    /**
     * Not an override; showMoreVideosFeed is its caller.
     */
    protected FrontFragment getMoreVideosFragment(String sectionId, String
            title, int
                                                          startPosition) {
        return new MoreVideosFrontFragment(sectionId, title, startPosition);
    }

    @Override
    public HomePagerFragment getPagerFragment() {
        return new TodayHomePagerFragment();
    }

    @Override
    protected TabbedAppSettingsFragment getSettingsFragment() {
        return new TodaySettingsFragment();
    }

    /**
     * When the digest is on top it is not popped here. The DigestFragment's destroyFragment is
     * called instead, the button is set back to inactive, and true reports the back press as
     * handled. This assumes a fragment exists under digestTag.
     */
    @Override
    protected boolean goBack() {
        BackStackEntry currentBackStackEntry = getCurrentBackStackEntry();

        if (currentBackStackEntry != null) {
            if (currentBackStackEntry.getName().equals(digestTag)) {
                DigestFragment fragment = (DigestFragment) getSupportFragmentManager().findFragmentByTag(digestTag);
                fragment.destroyFragment();
                openDigestButton.setInactive();
                return true;
            }
        }
        return super.goBack();
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();

        BackStackEntry currentBackStackEntry = getCurrentBackStackEntry();

        // The digest and the search page both blank the header and lock the drawer closed. Playing
        // video is paused only for the digest, not for search.
        if (currentBackStackEntry != null
                && (currentBackStackEntry.getName().equals(digestTag)
                || currentBackStackEntry.getName().equals(searchWebTag))) {
            actionBarHelper.setActionBarHeaderToBlank();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (videoFragment != null && !currentBackStackEntry.getName().equals(searchWebTag)) {
                videoFragment.pauseVideoAndAd();
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // The button shows only over the pager or a front fragment. The toolbar may collapse
        // freely only on the pager and is height-locked everywhere else.
        if (openDigestButton != null) {
            if (!(getCurrentFragment() instanceof HomePagerFragment)
                    && !(getCurrentFragment() instanceof FrontFragment)) {
                openDigestButton.hide();
            } else {
                openDigestButton.show();
            }
            if (getCurrentFragment() instanceof HomePagerFragment) {
                toolbarLayout.unlockHeight();
            } else {
                toolbarLayout.lockHeight();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        BackStackEntry currentBackStackEntry = getCurrentBackStackEntry();

        // Re-applies fullscreen after a configuration change while the digest is the top entry.
        if (currentBackStackEntry != null) {
            if (currentBackStackEntry.getName().equals(digestTag)) {
                setFullscreenState(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Defaults to true when the setting has never been saved.
        allowDigestAutoLaunch = prefs.getBoolean(getResources().getString(R.string.pref_key_digest_setting), true);
        super.onCreate(savedInstanceState);
        toolbarLayout = (NBCCollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        setupCollapsingToolbar();
        // Runs after the toolbar is set up. It does nothing if setUpFloatingActionButton has not
        // assigned the button yet.
        autoLaunchDigest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearDigestLaunchParams();
    }

    public void onEventMainThread(FeedsService.Event.OnSectionChanged event) {
        // Only a change to the "digest" section re-runs the launch check, which can open the
        // digest if the flag is still set and auto-launch is still allowed.
        if (event.getFeedResult().getFeed().getId().equals("digest")) {
            autoLaunchDigest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike autoLaunchDigest, this never opens the digest; it only highlights the button and
        // leaves the flag set. It assumes the button is non-null.
        if (prefs.getBoolean("shouldLaunchDigest", false)) {
            clearDigestLaunchParams();
            openDigestButton.setActive();
        }
    }

    @Override
    protected void processIntent() {
        // Check to see if the activity was launched from history. If we didn't check, any intent that
        // opens this activity and it wasn't the root of a task, would cause this code to get run,
        // which is not good.
        if (!consumedIntent && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {

            // The "titleNoId" extra opens the digest without the reveal animation. The extra is
            // removed and consumedIntent is set so a repeated call does not open it again.
            if (getIntent().hasExtra("titleNoId")) {
                // Open up the digest.
                openDigest(false);
                getIntent().removeExtra("titleNoId");
            } else {
                super.processIntent();
            }
            consumedIntent = true;
        }
    }

    @Override
    protected void setUpFloatingActionButton() {
        openDigestButton = (GlowingFloatingActionButton) findViewById(R.id.openDigestFloatingActionButton);
        openDigestButton.setVisibility(View.VISIBLE);
        openDigestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The digest stories are fetched before opening, and the result is handled on the
                // main thread. An empty list shows the loading message dialog instead of an empty
                // digest.
                modelStore.storiesForSectionid("digest")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ReportErrorObserver<List<NewsItem>>("TodayTabbedActivity:openDigest") {
                            @Override
                            public void onNext(List<NewsItem> newsItems) {
                                if (newsItems.isEmpty()) {
                                    AlertDialog.Builder menudialog = new AlertDialog.Builder(TodayTabbedActivity.this);
                                    menudialog.setMessage(R.string.digest_loading)
                                            .setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    AlertDialog alert = menudialog.create();
                                    alert.show();
                                } else {
                                    openDigest(true);
                                }
                            }
                        });
            }
        });

        // If the user is still in the app thirty seconds after the
        // button is set up, it is too late to autolaunch the Today Digest.
        openDigestButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After this runs, a pending launch request only highlights the button instead of
                // opening the digest.
                allowDigestAutoLaunch = false;
            }
        }, 30000);

    }

    @Override
    protected void showDetails(String hostFeedId, String promoterFeedId, NewsItem newsItem) {
        BackStackEntry currentBackStackEntry = getCurrentBackStackEntry();
        // Entry-type items leave the back stack unchanged. For other types the digest is always
        // popped, while the search page is popped only when the item is not a video. The pop is
        // immediate so it completes before super.showDetails adds its own fragment.
        if (!newsItem.getType().equals(NewsItem.Type.Entry)) {
            if (currentBackStackEntry != null) {
                // Pop the Today Digest off the back stack, or the search web fragment unless
                // a video is being shown on top of it.
                if (currentBackStackEntry.getName().equals(digestTag) || (currentBackStackEntry.getName().equals(searchWebTag)) && !newsItem.getType().equals(NewsItem.Type.Video)) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            }
        }
        super.showDetails(hostFeedId, promoterFeedId, newsItem);
    }

    public void showMoreVideosFeed(String sectionId, String startTitle, final int startPosition) {
        // A failed title lookup becomes a null title instead of an error, so the fragment still
        // opens. A non-null startTitle overrides the fetched title.
        untilPauseOrSaveInstance(titleForSectionId(sectionId)
                .onErrorReturn(new LogAndReturnNull<String>("showFront:getTitle:" + sectionId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<String>("showFront:frontOrRelated") {
                    @Override
                    public void onNext(String newTitle) {
                        showFragment(getMoreVideosFragment(sectionId, startTitle != null ? startTitle : newTitle, startPosition),
                                moreVideosFrontTag, true);
                    }
                }));
    }

    private void setupCollapsingToolbar() {
        TextView dateStamp = (TextView) findViewById(R.id.collapsing_text);
        // Puts the date returned by NBCDateUtils.getDigestDate into the collapsing toolbar text.
        dateStamp.setText(NBCDateUtils.getDigestDate());
    }

    @Override
    public void showSearch() {
        // The drawer is closed first, and the transaction is posted to run on a later message of
        // the current thread.
        drawerLayout.closeDrawer(leftDrawer);
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                String searchUrl = appConfig.getConfig().getExternalWebSearchUrl();
                SimpleWebFragment fragment = new SimpleWebFragment(searchUrl);
                // Using getFragmentTransaction hides any visible digest and names the entry
                // searchWebTag. onBackStackChanged and showDetails rely on that name to recognise
                // the search page.
                FragmentTransaction tx = getFragmentTransaction(fragment, searchWebTag);
                safelyCommit(tx);
            }
        });
    }
}
