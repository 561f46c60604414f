/*
 * Runs the digest screen end to end under Robolectric. After launch, the first digest sync opens
 * the digest on its own; the tests then close it with the exit button, reopen it with the floating
 * button, and scroll, tap and drag its cards. Helpers wait through host.runUntil for the fragment
 * tagged digestFragment to be resumed with cards, or to be gone. Preferences from the injected
 * module carry the pending-launch flag shouldLaunchDigest, the digest setting and the ad setting
 * from one launch to the next.
 */
package com.brarelia.today.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.video.NBCExoMediaVideoView;
import com.brarelia.newsappui.fragments.VideoPlayerFragment;
import com.brarelia.newsappui.settings.SettingType;
import com.brarelia.newsappui.settings.SettingsActivity;
import com.brarelia.newsappui.views.SectionReaderFragment;
import com.brarelia.newsappui.views.VideoPageView;
import com.brarelia.today.R;
import com.brarelia.today.activities.TodayTabbedActivity;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The digest, from the start. */
@RunWith(AppRunner.class)
public class DigestTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and its own
     * launch.
     */
    private final AppHost host = new AppHost();

    private static DigestFragment digest(Activity a) {
        // Null whenever no fragment carries that tag; the closing waits read this as the digest
        // being gone.
        return (DigestFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("digestFragment");
    }

    private static boolean shown(Activity a) {
        DigestFragment d = a == null ? null : digest(a);
        // Being attached is not enough: the fragment must be resumed and its adapter must hold at
        // least one card, and a null activity counts as not shown.
        return d != null && d.isResumed() && d.digestRecyclerView.getAdapter() != null
                && d.digestRecyclerView.getAdapter().getItemCount() > 0;
    }

    private static SharedPreferences prefs() {
        return D.I().getSharedPreferences();
    }

    /** Launches; the first sync of the digest feed opens the digest; the exit button closes it. */
    private Activity launchUntilDigestShown() throws Exception {
        host.launch(() -> host.current() instanceof TodayTabbedActivity);
        // The long 60000 wait leaves room for the digest feed's first sync before the fragment
        // appears.
        host.runUntil(() -> shown(host.current()), 60000);
        return host.current();
    }

    private Activity launchAndCloseAutoLaunchedDigest() throws Exception {
        Activity main = launchUntilDigestShown();
        main.findViewById(R.id.exitDigestButton).performClick();
        host.runUntil(() -> digest(main) == null, 10000);
        return main;
    }

    private Activity openWithFab(Activity main) throws Exception {
        main.findViewById(R.id.openDigestFloatingActionButton).performClick();
        host.runUntil(() -> shown(main), 10000);
        return main;
    }

    private RecyclerView.ViewHolder card(RecyclerView rv, int position) throws Exception {
        // RecyclerView has a holder for a position only once that position is laid out, so the
        // scroll is followed by a wait for the holder.
        rv.scrollToPosition(position);
        host.runUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static List<Integer> types(RecyclerView rv) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(rv.getAdapter().getItemViewType(i));
        return out;
    }

    /** The stand-in's silent push asking for a digest refresh, after its ETag is forgotten. */
    private void digestUpdates() throws Exception {
        // Without the stored ETags the next fetch is unconditional, so the server sends the feed
        // again instead of answering that it is unchanged.
        D.I().getEtagManager().clearEtags();
        Bundle push = new Bundle();
        push.putString("refreshFeedId", "digest");
        UAirship.shared().getPushManager().deliverPush(new PushMessage(push), false);
        // The refresh counts as done once shouldLaunchDigest turns true; the extra 500 lets the
        // work after it finish before the caller checks the screen.
        host.runUntil(() -> prefs().getBoolean("shouldLaunchDigest", false), 60000);
        host.runFor(500);
    }

    @Test
    public void fabOpensDigestWithTheStandInsItemsInOrder() throws Exception {
        Activity main = openWithFab(launchAndCloseAutoLaunchedDigest());
        RecyclerView rv = digest(main).digestRecyclerView;
        List<NewsItem> items = D.I().getLegacyModelStore().storiesForSectionid("digest").toBlocking().first();
        assertEquals(4, items.size());
        // intro, ferry + its slideshow, comet + its slideshow, outro
        int[] itemCards = {0, 1, 3, 5};
        // Item i sits at card itemCards[i]: the four items land at positions 0, 1, 3 and 5,
        // skipping the slideshow cards at 2 and 4, and each card must show its item's card
        // description.
        for (int i = 0; i < 4; i++) {
            List<String> texts = com.brarelia.today.start.Views.texts(card(rv, itemCards[i]).itemView);
            assertTrue(texts + "", texts.contains(items.get(i).getCardDescription()));
        }
        assertTrue(com.brarelia.today.start.Views.texts(card(rv, 1).itemView).contains("AROUND TOWN"));
        assertEquals(6, rv.getAdapter().getItemCount());
    }

    /** Closed before its cards have loaded, the digest gets no late callbacks that crash the app. */
    @Test
    public void closingBeforeTheCardsLoadCrashesNothing() throws Exception {
        Activity main = launchAndCloseAutoLaunchedDigest();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // Uncaught exceptions on the test thread are collected instead of failing at once, so
        // every late crash is gathered and reported together; the old handler is restored in
        // finally.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
            main.findViewById(R.id.openDigestFloatingActionButton).performClick();
            // one main-thread task at a time, until the digest has its view and has asked for its cards
            long end = System.currentTimeMillis() + 20000;
            // Running one main-thread task at a time stops as soon as the fragment has a view, so
            // the close comes while its cards may still be loading. When the queue is empty, a 5
            // ms sleep gives background threads time to post work, and the 20000 ms deadline fails
            // the test if the view never appears.
            while (digest(main) == null || digest(main).getView() == null) {
                assertTrue(System.currentTimeMillis() < end);
                if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
                else shadowOf(Looper.getMainLooper()).runOneTask();
            }
            main.findViewById(R.id.exitDigestButton).performClick();
            // Executes the removal at once, so the fragment is gone before any pending card
            // callback can run.
            fragments.executePendingTransactions();
            assertNull(digest(main));
            // Further running gives late callbacks two seconds to arrive and crash.
            host.runFor(2000);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void cardTypesPerItemAndAdCardOnlyWithItsPref() throws Exception {
        Activity main = launchUntilDigestShown();
        RecyclerView rv = digest(main).digestRecyclerView;
        // 4 = text card, 5 = slideshow card (an item with media), 6 = ad
        assertEquals(List.of(4, 4, 5, 4, 5, 4), types(rv));
        View ferry = card(rv, 2).itemView;
        // The ferry slideshow has two pages and shows its dots; the comet's dots are INVISIBLE,
        // which keeps their space in the layout.
        assertEquals(2, ((ViewPager) ferry.findViewById(R.id.digestImageViewPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, ferry.findViewById(R.id.tabDots).getVisibility());
        assertEquals("Read article", ((TextView) ferry.findViewById(R.id.digestImageActionButton)).getText().toString());
        View comet = card(rv, 4).itemView;
        assertEquals(View.INVISIBLE, comet.findViewById(R.id.tabDots).getVisibility());
        assertEquals("Watch video", ((TextView) comet.findViewById(R.id.digestImageActionButton)).getText().toString());

        main.findViewById(R.id.exitDigestButton).performClick();
        host.runUntil(() -> digest(main) == null, 10000);
        // The ad setting is written while the digest is closed. On reopening, the ad card (6)
        // comes at position 3, after the ferry's slideshow, making seven cards.
        prefs().edit().putBoolean(main.getString(R.string.pref_key_show_digest_ad), true).apply();
        openWithFab(main);
        assertEquals(List.of(4, 4, 5, 6, 4, 5, 4), types(digest(main).digestRecyclerView));
    }

    @Test
    public void cardNumberAlertsAndReadArticle() throws Exception {
        // Notifications are turned off before launch, and the outro card is then expected to show
        // its enable-alerts button.
        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
        Activity main = launchUntilDigestShown();
        RecyclerView rv = digest(main).digestRecyclerView;
        rv.smoothScrollToPosition(3);
        // Position 3 is the comet card; the wait needs the scroll to have stopped and the counter
        // view to read 2 OF 2.
        host.runUntil(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && "2 OF 2".contentEquals(((TextView) main.findViewById(R.id.cardNumberView)).getText()), 10000);

        rv.smoothScrollToPosition(5);
        host.runUntil(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && rv.findViewHolderForAdapterPosition(5) != null, 10000);
        View alerts = rv.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.enableDigestAlerts);
        assertEquals(View.VISIBLE, alerts.getVisibility());
        alerts.performClick();
        host.runUntil(() -> host.current() instanceof SettingsActivity, 10000);
        // With -1 as the default, a missing settingType extra fails the check.
        assertEquals(SettingType.NOTIFICATION_SETTINGS.ordinal(), host.current().getIntent().getIntExtra("settingType", -1));
        host.current().finish();
        host.runUntil(() -> host.current() == main, 5000);
        main.findViewById(R.id.exitDigestButton).performClick();
        host.runUntil(() -> digest(main) == null, 10000);
        openWithFab(main);

        card(digest(main).digestRecyclerView, 2).itemView.findViewById(R.id.digestImageActionButton).performClick();
        host.runUntil(() -> host.current() != main && ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("storyDetails") instanceof SectionReaderFragment, 20000);
    }

    @Test
    public void autoLaunchOnlyWithinThirtySecondsAndWithTheSetting() throws Exception {
        Activity first = launchAndCloseAutoLaunchedDigest();
        assertFalse(prefs().getBoolean("shouldLaunchDigest", true));
        // the user comes back: a new main screen, its 30 s window passes, then the digest updates
        Activity again = host.launch(() -> host.current() != first && host.current() instanceof TodayTabbedActivity);
        // Advancing the main clock 31 seconds takes the new main screen past its 30-second window
        // before the refresh arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        digestUpdates();
        assertNull(digest(again));
        // Past the window, the refresh opens nothing and leaves shouldLaunchDigest set for a later
        // start.
        assertTrue(prefs().getBoolean("shouldLaunchDigest", false));
        // the pending launch waits for a start with the digest setting on
        String setting = again.getString(R.string.pref_key_digest_setting);
        prefs().edit().putBoolean(setting, false).apply();
        Activity off = host.launch(() -> host.current() != again && host.current() instanceof TodayTabbedActivity);
        host.runFor(300);
        // With the setting off, a new start given 300 of run time shows no digest.
        assertNull(digest(off));
        prefs().edit().putBoolean(setting, true).apply();
        host.launch(() -> host.current() != off && shown(host.current()));
        // With the setting back on, the next start shows the digest and clears the flag.
        assertFalse(prefs().getBoolean("shouldLaunchDigest", true));
    }

    @Test
    public void watchVideoOpensThePlayerOnTheItem() throws Exception {
        Activity main = launchUntilDigestShown();
        card(digest(main).digestRecyclerView, 4).itemView.findViewById(R.id.digestImageActionButton).performClick();
        host.runUntil(() -> {
            Fragment f = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.videoContainer);
            // ViewPager keeps neighbouring pages as children, so each child is checked until one
            // is a VideoPageView whose video view is playing the comet video.
            ViewGroup pager = f instanceof VideoPlayerFragment && f.getView() != null ? Views.find(f.getView(), ViewPager.class) : null;
            for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page instanceof VideoPageView && Views.find(page, NBCExoMediaVideoView.class).isPlaying()
                        && "Time-lapse: the comet sets over the harbor".equals(((VideoPageView) page).getVideoInfo().getTitle())) return true;
            }
            return false;
        }, 20000);
    }

    /** A finger drags the list by dy px (moves carry their previous point, as a device batches them). */
    private void drag(View v, int dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of dy/10 each: every event starts at the previous point and adds the next
            // one as a batch sample, so it reports the new point with the old one as history. For
            // dy = -100, each move goes 10 px up and the gesture ends 100 px above the start.
            MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * (i - 1) / 10f, 0);
            move.addBatch(t, x, y + dy * i / 10f, 1, 1, 0);
            v.dispatchTouchEvent(move);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Two seconds of clock time let any fling or close animation finish before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Over-scroll closes the digest only past the last card and only beyond 1/14 of the screen. */
    @Test
    public void overScrollPastTheLastCardClosesTheDigestButNotAtTheFirst() throws Exception {
        Activity main = launchUntilDigestShown();
        RecyclerView rv = digest(main).digestRecyclerView;
        int h = rv.getHeight();
        // At the first card, a full-height drag down is over-scroll at the top and must leave the
        // digest open.
        drag(rv, h);
        assertTrue(shown(main));
        card(rv, 5);
        // Only once the list cannot scroll further down does an upward drag reach past the last
        // card.
        host.runUntil(() -> !rv.canScrollVertically(1), 5000);
        // A tenth of the list height does not close the digest; the full-height drag that follows
        // does.
        drag(rv, -h / 10);
        assertTrue(shown(main));
        drag(rv, -h);
        host.runUntil(() -> digest(main) == null, 10000);
    }
}
