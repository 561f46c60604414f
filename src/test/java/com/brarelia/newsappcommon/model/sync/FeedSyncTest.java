/*
 * Checks the feed sync end to end under Robolectric. An Events listener on the app's event bus
 * collects per-feed results. launchAndSync waits for a filled list, at least 11 events, and every
 * FeedsService stopped by itself. Tests then inspect the server's request log, the store's feeds
 * and stories, the alarm manager shadow and the shared preferences. To check only one step, a test
 * records the log size first and slices with since(). Refreshes go through pull(), which replays a
 * swipe gesture and then calls the refresher's listener directly.
 */
package com.brarelia.newsappcommon.model.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.LegacyModelStore;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import contentservice.Content;
import contentservice.ContentServer;

/** The feed sync, from the first activity start to the fronts, and the rules it rests on. */
@RunWith(AppRunner.class)
public class FeedSyncTest {

    /**
     * Records the sync events from the app's bus, as a front would receive them; feeds of another
     * content service (an earlier test's app still finishing its work) are not this app's.
     */
    public static class Events {
        /**
         * A copy-on-write list lets the test thread read and clear it while bus deliveries are
         * adding to it.
         */
        public final List<Object> seen = new CopyOnWriteArrayList<>();

        public void onEvent(FeedsService.Event.OnSectionChanged e) { if (ours(e.getFeedResult().getFeed())) seen.add(e); }
        public void onEvent(FeedsService.Event.OnSectionUnchanged e) { if (ours(e.getFeed())) seen.add(e); }
        /**
         * A load error is recorded without a feed check, since this listener reads no feed from
         * it.
         */
        public void onEvent(FeedsService.Event.OnLoadError e) { seen.add(e); }

        private static boolean ours(Feed f) {
            // String.valueOf turns a null template into the text "null", which never starts with
            // the base URL, so a null template counts as foreign instead of throwing.
            return String.valueOf(f.getFeedURLTemplate()).startsWith(Content.server().baseUrl());
        }

        /**
         * Matches by event type and, unless feedId is null, by feed id. Object.class accepts any
         * event. OnLoadError has no feed here, so it matches only when feedId is null.
         */
        boolean has(Class<?> type, String feedId) {
            for (Object e : seen) {
                if (!type.isInstance(e)) continue;
                Feed f = e instanceof FeedsService.Event.OnSectionChanged
                        ? ((FeedsService.Event.OnSectionChanged) e).getFeedResult().getFeed()
                        : e instanceof FeedsService.Event.OnSectionUnchanged ? ((FeedsService.Event.OnSectionUnchanged) e).getFeed() : null;
                if (feedId == null || (f != null && f.getId().equals(feedId))) return true;
            }
            return false;
        }
    }

    private final AppHost host = new AppHost();
    private final ContentServer server = Content.server();
    private final LegacyModelStore store = D.I().getLegacyModelStore();
    private final Events events = new Events();

    /** Launches the app and runs until every feed of the list has been synced. */
    private Activity launchAndSync() throws Exception {
        // Registered before launch so the first sync's events are not missed. The 11 awaited
        // matches the 10 feed-list entries plus the one supplemental feed.
        D.I().getEventBus().register(events);
        // until the first sync is through: every feed reported and the service stopped itself
        return host.launch(() -> Views.filledList(host.current()) != null && events.seen.size() >= 11
                && host.services.stream().allMatch(s -> !(s instanceof FeedsService) || shadowOf(s).isStoppedBySelf()));
    }

    private List<String> since(int from) {
        // Returns the requests made after index from, which was the log size recorded before the
        // step under test.
        List<String> log = server.requestLog();
        return log.subList(from, log.size());
    }

    private static int indexOf(List<String> log, String part) {
        // Returns the first entry containing part, or -1 if there is none. Tests compare these
        // indexes to check request order.
        for (int i = 0; i < log.size(); i++) if (log.get(i).contains(part)) return i;
        return -1;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void firstStartSyncsConfigFeedsAndItemsIntoTheFrontsAndSlowsTheAlarmOnLastStop() throws Exception {
        launchAndSync();

        // the resume tasks set the repeating alarm at the config's interval and started the service
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The config's feedUpdateIntervalInSeconds of 300, in milliseconds: 300 × 1000 = 300000.
        assertEquals(300_000, alarm.interval);
        // The alarm's pending intent targets FeedsService.
        assertEquals(FeedsService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(host.services.stream().anyMatch(s -> s instanceof FeedsService));
        // config (cached), feed list, supplemental list, then the top priority feed before the others
        List<String> log = server.requestLog();
        assertTrue(indexOf(log, "/config/today-android/") < indexOf(log, "/feedlist/"));
        assertTrue(indexOf(log, "/supplemental/google") >= 0);
        assertTrue(indexOf(log, "/items/cover") < indexOf(log, "/items/covervideo"));
        // The config is cached as JSON under the appConfig preference key.
        assertTrue(D.I().getSharedPreferences().getString("appConfig", "").contains("\"feedUpdateIntervalInSeconds\":300"));
        // the supplemental feed sits at its feedOrder among the stored feeds, with its items
        List<Feed> feeds = store.feeds().toBlocking().first();
        // The feed list has 10 entries and the supplemental list 1, giving 11. Its feedOrder
        // places pets at index 5.
        assertEquals("pets", feeds.get(5).getId());
        assertEquals(11, feeds.size());
        assertEquals(1, store.storiesForSectionid("pets").toBlocking().first().size());
        // the templates landed in webFiles with their version
        host.runUntil(() -> D.I().getTemplateHelpers().getTemplateVersion() != null, 20000);
        assertEquals("1", D.I().getTemplateHelpers().getTemplateVersion());
        assertTrue(new File(D.I().getTemplateHelpers().getFolder(), "css/widget.css").isFile());

        // the last activity stops: the alarm keeps going at three times the interval
        host.home();
        // Three times the 300000 interval: 900000.
        assertEquals(900_000, alarms().peekNextScheduledAlarm().interval);
    }

    @Test
    public void pullToRefreshIsAnsweredNotModifiedAndKeepsTheFeeds() throws Exception {
        Activity main = launchAndSync();
        // Lets the work after the sync settle before the gesture.
        host.runFor(500);
        SwipeRefreshLayout refresher = Views.find(main.getWindow().getDecorView(), SwipeRefreshLayout.class);
        assertTrue(refresher.isEnabled());
        // the first sync of the empty feeds was forced and kept no ETags; the next one keeps them
        events.seen.clear();
        pull(refresher);
        // The second sync is through once 11 events have arrived and the spinner has stopped.
        host.runUntil(() -> events.seen.size() >= 11 && !refresher.isRefreshing(), 20000);
        host.runFor(500);
        events.seen.clear();
        // The index is taken after the second sync has settled, so since(from) covers only the
        // third pull.
        int from = server.requestLog().size();

        pull(refresher);
        // every feed with stories is answered 304 (the empty one is always fetched in full)
        host.runUntil(() -> List.of("cover", "covervideo", "digest", "local", "food", "science", "pets", "river-cleanup",
                "weekend-reads", "photo-week").stream().allMatch(id -> events.has(FeedsService.Event.OnSectionUnchanged.class, id)), 20000);

        // A 304 still answers a request that was sent. The cover feed was asked for, not skipped.
        assertTrue(indexOf(since(from), "/items/cover") >= 0);
        // More than three stories remaining shows that a 304 leaves the stored stories in place.
        assertTrue(store.storiesForSectionid("cover").toBlocking().first().size() > 3);
    }

    @Test
    public void backgroundRunFromTheAlarmUpdatesOnlyPriorityBelowTwo() throws Exception {
        launchAndSync();
        host.runFor(500);
        // Stopping the last activity makes the alarm's run a background run.
        host.home();
        int from = server.requestLog().size();
        events.seen.clear();

        alarms().peekNextScheduledAlarm().operation.send();   // the system fires the alarm
        // Waits for an event of any type for each of the three feeds expected in a background run.
        host.runUntil(() -> events.has(Object.class, "cover") && events.has(Object.class, "covervideo") && events.has(Object.class, "digest"), 20000);
        // An extra second gives any further fetches time to appear in the log before the absence
        // checks below.
        host.runFor(1000);

        List<String> log = since(from);
        assertTrue(indexOf(log, "/items/cover") >= 0);
        assertTrue(indexOf(log, "/items/covervideo") >= 0);
        assertEquals(-1, indexOf(log, "/items/local"));
        // Feeds outside the three, such as local and pets, are not requested.
        assertEquals(-1, indexOf(log, "/items/pets"));
    }

    @Test
    public void offlineReportsTheErrorAndKeepsWhatIsStored() throws Exception {
        Activity main = launchAndSync();
        int stored = store.storiesForSectionid("cover").toBlocking().first().size();
        // Stopping the server and clearing the active network makes the next sync fail.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        events.seen.clear();

        host.home();
        // Starting the activity again after home triggers a sync, and the wait ends at the first
        // load error. A null feedId lets an error, which has no feed, match.
        host.start(main.getIntent(), () -> events.has(FeedsService.Event.OnLoadError.class, null));

        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.app.getString(com.brarelia.newsappui.R.string.network_failure),
                shadowOf(dialog).getMessage().toString());
        assertEquals(stored, store.storiesForSectionid("cover").toBlocking().first().size());
        // The failure removes neither the stories nor any of the 11 feeds.
        assertEquals(11, store.feeds().toBlocking().first().size());
    }

    @Test
    public void higherContentIndexClearsEtagsAndStore() throws Exception {
        Activity main = launchAndSync();
        host.runFor(500);
        NewsItem saved = store.storiesForSectionid("cover").toBlocking().first().get(0);
        store.setSaved(saved.getId(), true).toBlocking().first();
        assertEquals(1, store.saved().toBlocking().first().size());
        // The server now reports content index 2, which the next config fetch picks up.
        server.setContentLKGIndexAndroid(2);
        events.seen.clear();

        pull(Views.find(main.getWindow().getDecorView(), SwipeRefreshLayout.class));
        // Waits on either outcome for cover, because which one arrives is what the assertions
        // check.
        host.runUntil(() -> events.has(FeedsService.Event.OnSectionChanged.class, "cover")
                || events.has(FeedsService.Event.OnSectionUnchanged.class, "cover"), 20000);

        assertEquals(2, D.I().getAppConfig().getConfig().getContentLKGIndexAndroid());
        assertTrue(events.has(FeedsService.Event.OnSectionChanged.class, "cover"));   // no etag left: full answer
        // The saved item set before the index change is gone after it.
        assertEquals(0, store.saved().toBlocking().first().size());
    }

    @Test
    public void cleanupKeepsSavedAndHistoryItems() throws Exception {
        launchAndSync();
        host.runFor(500);
        // cats is saved and weekTwo goes into history. lateHours is neither, so it is the one
        // cleanup may remove.
        String cats = store.storiesForSectionid("pets").toBlocking().first().get(0).getId();
        List<NewsItem> river = store.storiesForSectionid("river-cleanup").toBlocking().first();
        String weekTwo = river.get(1).getId();
        String lateHours = store.storiesForSectionid("local").toBlocking().first().get(1).getId();
        store.setSaved(cats, true).toBlocking().first();
        store.addToHistory(weekTwo).toBlocking().first();
        List<Feed> feeds = new ArrayList<>(store.feeds().toBlocking().first());
        for (Feed f : feeds) {
            // Clearing these four feeds leaves their items referenced only by the saved list or
            // history, if at all.
            if (List.of("pets", "weekend-reads", "river-cleanup", "local").contains(f.getId())) store.clearFeed(f).toBlocking().first();
        }

        store.cleanup().toBlocking().first();
        // Caches are reset so the lookups below reflect what cleanup left.
        store.resetCaches();

        // lateHours is only in local, neither saved nor in history, so it is gone.
        assertEquals(null, store.newsItemById(lateHours).toBlocking().first());
        assertEquals(cats, store.newsItemById(cats).toBlocking().first().getId());
        assertEquals(weekTwo, store.newsItemById(weekTwo).toBlocking().first().getId());
    }

    @Test
    public void configTierIsBetaForDebugBuildsElseProd() throws Exception {
        // Debug builds are expected to use the beta tier and all others the prod tier.
        String tier = D.I().isDebugMode() ? "/beta/" : "/prod/";
        assertTrue(D.I().getAppConfig().getAppConfigEndpoint("today", "android").contains("/config/today-android" + tier));
    }

    /**
     * Pulls the front down as a user does. The refresher calls its listener at the end of its
     * spinner animation, which runs only while drawing; Robolectric doesn't draw, so the call is made here.
     */
    private void pull(SwipeRefreshLayout refresher) throws Exception {
        // All events share down time t, and each later event time is offset by its y in
        // milliseconds.
        long t = android.os.SystemClock.uptimeMillis();
        float x = refresher.getWidth() / 2f;
        refresher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 20, 0));
        // Thirty moves of 40 px each, from y 40 down to 1200.
        for (int y = 40; y <= 1200; y += 40) {
            refresher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresher.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1300, android.view.MotionEvent.ACTION_UP, x, 1200, 0));
        // The spinner must be running before the listener is called, or the pull did not register.
        assertTrue("the pull starts the spinner", refresher.isRefreshing());
        // mListener is a private field of the androidx class. If it is absent, getDeclaredField
        // throws NoSuchFieldException and the test fails there.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
    }
}
