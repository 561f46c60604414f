/*
 * Checks the app's push handling through the Urban Airship push manager after a full app start. It
 * covers the take-off settings, how a payload with a url, a refreshFeedId or neither routes to a
 * story load, a single-feed refresh or a digest notification, and what opening a notification or
 * its buttons starts. start runs before each test, launches the app and keeps the push manager
 * that every test uses. deliver sends a push from a worker thread while driving the host. posted
 * reads a notification back from the shadow notification manager by tag and id.
 */
package com.brarelia.newsappui.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.sync.FeedsService;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;
import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import contentservice.Content;

/** Push through the Urban Airship stand-in, from the app's start. */
@RunWith(AppRunner.class)
public class PushTest {

    private AppHost host;
    private PushManager push;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        Views.digestAutoLaunchOff();
        host.launch(() -> Views.filledList(host.current()) != null);
        // Fetched after host.launch, once UAirship has taken off during the app's start.
        push = UAirship.shared().getPushManager();
    }

    private NotificationInfo deliver(Bundle payload, boolean foreground) throws Exception {
        // The worker's result comes back through the reference, because a lambda cannot assign a
        // local variable.
        AtomicReference<NotificationInfo> posted = new AtomicReference<>();
        // the push service delivers off the main thread (the provider blocks on the network)
        Thread t = new Thread(() -> posted.set(push.deliverPush(new PushMessage(payload), foreground)));
        t.start();
        // The main looper keeps running while the worker is alive, so main-thread work the
        // delivery waits on can progress. step then runs whatever it left queued.
        host.runUntil(() -> !t.isAlive(), 20000);
        host.step();
        return posted.get();
    }

    private static Bundle payload(String url, String alert) {
        Bundle b = new Bundle();
        // A null url leaves the key out, which gives the digest route.
        if (url != null) b.putString("url", url);
        b.putString(PushMessage.EXTRA_ALERT, alert);
        // Every payload names the today_news_buttons action group, whose buttons are opened as
        // "settings" and "share" below.
        b.putString(PushMessage.EXTRA_INTERACTIVE_TYPE, "today_news_buttons");
        return b;
    }

    private Notification posted(NotificationInfo info) {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under that tag and id, which the digest test uses to
        // detect replacement.
        return shadowOf(nm).getNotification(info.getNotificationTag(), info.getNotificationId());
    }

    @Test
    public void storyPushIsLoadedNotifiedAndOpened() throws Exception {
        // take-off from the start: keys, buttons, quiet time 22:00-07:00, first-run tag
        UAirship ua = UAirship.shared();
        assertEquals("today-ua-key", ua.getAirshipConfigOptions().productionAppKey);
        assertNotNull(push.getNotificationActionGroup("today_news_buttons"));
        assertTrue(push.getUserNotificationsEnabled() && push.isQuietTimeEnabled());
        // Only the hour of each quiet-time bound is checked: 22 for the start, 7 for the end.
        Calendar quiet = Calendar.getInstance();
        quiet.setTime(push.getQuietTimeInterval()[0]);
        assertEquals(22, quiet.get(Calendar.HOUR_OF_DAY));
        quiet.setTime(push.getQuietTimeInterval()[1]);
        assertEquals(7, quiet.get(Calendar.HOUR_OF_DAY));
        assertTrue(ua.getChannel().getTags().contains("breaking_news"));
        assertTrue(ShadowLog.getLogsForTag("NEWS_PUSH").stream().anyMatch(l -> l.msg.contains("Channel created")));

        String url = Content.server().baseUrl() + "/news/local/library-late-hours";
        // Delivered in the foreground; the same url delivered in the background loads nothing, as
        // the routing test shows.
        NotificationInfo info = deliver(payload(url, "The library stays open late"), true);

        // the loader service was started on it, and the story is in the store
        host.runUntil(() -> D.I().getLegacyModelStore().newsItemById(url).toBlocking().first() != null, 20000);
        assertTrue(host.services.stream().anyMatch(s -> s instanceof MobileNotificationLoaderService));
        // the notification: news channel, the alert, the story's cover art as the big picture
        Notification n = posted(info);
        assertEquals("news_notifications", n.getChannelId());
        assertEquals("The library stays open late", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The large icon comes from the story's cover art, loaded with the story.
        assertNotNull(n.getLargeIcon());

        // opening it starts the main screen on the story
        assertTrue(push.openNotification(info));
        // peek leaves the intent in the queue of started activities.
        Intent main = shadowOf(host.app).peekNextStartedActivity();
        assertEquals("com.brarelia.today.MAIN_ACTIVITY", main.getAction());
        assertEquals(url, main.getStringExtra("id"));
        // A url notification opens by id and carries no titleNoId.
        assertNull(main.getStringExtra("titleNoId"));
        String title = D.I().getLegacyModelStore().newsItemById(url).toBlocking().first().getTitle();
        // The main screen then shows the stored story's title.
        host.runUntil(() -> Views.texts(host.current().getWindow().getDecorView()).contains(title), 20000);
    }

    @Test
    public void pushRoutingByRefreshFeedIdUrlOrNeither() throws Exception {
        // step runs work still queued from the launch before started services are read.
        host.step();
        ShadowApplication system = shadowOf(host.app);
        // refreshFeedId: a background update of that feed only, and no notification
        Bundle refresh = payload(null, "refresh");
        refresh.putString("refreshFeedId", "local");
        // A refresh push posts nothing, so deliverPush returns null.
        assertNull(push.deliverPush(new PushMessage(refresh), true));
        Intent update = system.getNextStartedService();
        assertEquals(FeedsService.class.getName(), update.getComponent().getClassName());
        assertEquals("local", update.getStringExtra(FeedsService.EXTRA_TOP_PRIORITY_SECTION));
        assertTrue(update.getBooleanExtra(FeedsService.EXTRA_ONLY_TOP_PRIORITY, false));
        // The refresh covers only the named feed and is flagged as not manual.
        assertFalse(update.getBooleanExtra(FeedsService.EXTRA_REFRESH_IS_MANUAL, true));
        // neither: this app refreshes the digest
        assertNotNull(push.deliverPush(new PushMessage(payload(null, "Your morning digest")), true));
        update = system.getNextStartedService();
        assertEquals("digest", update.getStringExtra(FeedsService.EXTRA_TOP_PRIORITY_SECTION));
        assertTrue(update.getBooleanExtra(FeedsService.EXTRA_ONLY_TOP_PRIORITY, false));
        // a url push not posted in the foreground loads nothing and refreshes nothing
        push.deliverPush(new PushMessage(payload(Content.server().baseUrl() + "/news/local/library-late-hours", "x")), false);
        // A url push delivered in the background starts no service at all.
        assertNull(system.getNextStartedService());
    }

    @Test
    public void digestPushReplacesTheLastOneAndOpensByTitle() throws Exception {
        NotificationInfo first = push.deliverPush(new PushMessage(payload(null, "Monday's digest")), true);
        assertNotNull(posted(first));
        NotificationInfo second = push.deliverPush(new PushMessage(payload(null, "Tuesday's digest")), true);
        // The second digest removes the first, so the lookup by the first's tag and id finds
        // nothing.
        assertNull(posted(first));
        assertEquals("news_notifications", posted(second).getChannelId());

        // opened: the main screen by title (no url)
        ShadowApplication system = shadowOf(host.app);
        // Activities started earlier are cleared, so the next one read comes from this open.
        system.clearNextStartedActivities();
        assertTrue(push.openNotification(second));
        Intent main = system.getNextStartedActivity();
        assertEquals("Tuesday's digest", main.getStringExtra("titleNoId"));
        // A digest notification opens by its alert text as title, without an id.
        assertFalse(main.hasExtra("id"));
        // its buttons: settings opens the main screen to settings, share the system share sheet
        assertTrue(push.openNotification(second, "settings"));
        assertTrue(system.getNextStartedActivity().getBooleanExtra("openToSettings", false));
        assertTrue(push.openNotification(second, "share"));
        Intent chooser = system.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose subject is the notification's alert text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tuesday's digest", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // An action id other than settings or share is not handled, so openNotification returns
        // false.
        assertFalse(push.openNotification(second, "other"));
    }
}
