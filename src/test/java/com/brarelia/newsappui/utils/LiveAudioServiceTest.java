/*
 * Starts the live audio service with action intents and checks how it plays, notifies, stops and
 * reports a failure. Each test launches until the app config yields an http stream URL, then sends
 * actions through send, which starts the service, steps the app once and returns the service
 * instance the host recorded. source reads through reflection the URI the player was given, so the
 * test can check what the service resolved.
 */
package com.brarelia.newsappui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappui.R;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.devbrackets.android.exomedia.EMAudioPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import contentservice.Content;

/** The live audio service plays the configured stream with its media notification. */
@RunWith(AppRunner.class)
public class LiveAudioServiceTest {

    @Test
    public void playStreamsWithNotificationThenStopAndClose() throws Exception {
        AppHost host = new AppHost();
        // Playing needs the configured stream URL, so launch waits until the config has one that
        // starts with http.
        host.launch(() -> D.I().getAppConfig().getConfig().getLiveAudioStream().getStreamUrl().startsWith("http"));
        LiveAudioService service = send(host, "action_play");
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 20 seconds for both playback and the notification under id 723872, which the
        // assertions below read again.
        host.runUntil(() -> service.getAudioPlayer().isPlaying() && shadowOf(nm).getNotification(723872) != null, 20000);

        // the stream URL is followed through its redirect; no cast device, so it plays here
        assertFalse(D.I().getCastManager().isConnected());
        assertEquals(Uri.parse(Content.server().baseUrl() + "/media/lantern-radio.mp3"), source(service.getAudioPlayer()));
        Notification n = shadowOf(nm).getNotification(723872);
        // The notification must use the live_audio_channel channel and offer Stop as its first
        // action.
        assertEquals("live_audio_channel", n.getChannelId());
        assertEquals("Stop", n.actions[0].title.toString());

        // Stop must end playback with no extra wait, and close must end with the service stopping
        // itself, as its shadow records.
        send(host, "action_stop");
        assertFalse(service.getAudioPlayer().isPlaying());
        send(host, "action_close");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void streamFailureWithoutNetworkShowsLiveAudioFailure() throws Exception {
        AppHost host = new AppHost();
        host.launch(() -> D.I().getAppConfig().getConfig().getLiveAudioStream().getStreamUrl().startsWith("http"));
        LiveAudioService service = send(host, "action_play");
        host.runUntil(() -> service.getAudioPlayer().isPlaying(), 20000);

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the playback failure that follows must show the live-audio
        // network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The two codes go into the player's failure path as given; the step then runs the app so
        // the toast exists before it is read.
        service.getAudioPlayer().failPlayback(1, -1004);
        host.step();
        assertEquals(host.app.getString(R.string.network_failure_live_audio), ShadowToast.getTextOfLatestToast());
        assertFalse(service.getAudioPlayer().isPlaying());
    }

    /**
     * Each action goes through startService the way a real caller would, and the step lets the
     * service handle it. The service is then picked from the host's recorded services, so get()
     * throws NoSuchElementException if none started.
     */
    static LiveAudioService send(AppHost host, String action) throws Exception {
        host.app.startService(new Intent(host.app, LiveAudioService.class).setAction(action));
        host.step();
        return (LiveAudioService) host.services.stream().filter(s -> s instanceof LiveAudioService).findFirst().get();
    }

    /** The source the stand-in player was handed. */
    static Uri source(EMAudioPlayer player) throws Exception {
        // playback is a private field of the player and getUri a non-public method of its class,
        // so both need setAccessible; renaming either makes this helper throw a reflection
        // exception.
        Field f = EMAudioPlayer.class.getDeclaredField("playback");
        f.setAccessible(true);
        Object playback = f.get(player);
        Method m = playback.getClass().getDeclaredMethod("getUri");
        m.setAccessible(true);
        return (Uri) m.invoke(playback);
    }
}
