/*
 * Exercises the video player pane opened by a front tap or a posted media event. It checks which
 * source URL, media type and captions the player gets, the analytics and ad calls seen in the log,
 * up-next after completion, the video bar buttons, and story-scoped playlists. The public static
 * helpers launch, itemWith, tap and withText find and click front items by their visible text, and
 * the slideshow tests import launch and tap. waitPlaying polls the fragment in the video container
 * until its primary page shows the wanted title and its player is playing. Analytics are checked
 * only through captured log lines, and player inputs are read from private fields by reflection.
 */
package com.brarelia.newsappui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.video.NBCExoMediaVideoView;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.views.VideoPageView;
import com.brarelia.newsappui.busevents.ShowMediaItemEvent;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;
import com.devbrackets.android.exomedia.EMVideoView;
import com.devbrackets.android.exomedia.builder.RenderBuilder;
import com.devbrackets.android.exomedia.util.MediaUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import contentservice.Content;

/** A tapped video plays in the player pane; the rules it rests on. */
@RunWith(AppRunner.class)
public class VideoPlayerTest {

    /**
     * withText compares a TextView's whole text, so these titles must match the front's text
     * exactly.
     */
    static final String FERRY = "Ride along on the ferry's first crossing of the season";
    static final String COMET = "Time-lapse: the comet sets over the harbor";
    static final String STRETCH = "A five-minute stretch for stiff mornings";

    @Test
    public void tappedVideoPlaysResolvedSourceAndCloseReturnsToFront() throws Exception {
        AppHost host = new AppHost();
        Activity main = launch(host);
        tap(host, FERRY);
        // waitPlaying returns only once this page's player is playing, so the video URI is already
        // set.
        VideoPageView page = waitPlaying(host, main, FERRY);

        String base = Content.server().baseUrl();
        assertEquals(base + "/media/ferry-first-crossing.mp4", player(page).getVideoUri().toString());

        main.findViewById(R.id.close).performClick();
        // Closing does not finish at once. Each poll idles 500 ms of looper time until the
        // container no longer holds a VideoPlayerFragment.
        host.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return videoFragment(main) == null;
        }, 10000);
        assertTrue(Views.texts(main.getWindow().getDecorView()).contains(FERRY));
    }

    /** First play of the day skips the ad; pause, completion, up-next and the HLS/MP4 choice. */
    @Test
    public void completionShowsUpNextAndPlaysNextAfterAdWithAnalytics() throws Exception {
        AppHost host = new AppHost();
        Activity main = launch(host);
        tap(host, FERRY);
        VideoPageView ferry = waitPlaying(host, main, FERRY);
        String base = Content.server().baseUrl();

        // The .mp4 source gets the MP4 render type, while the .m3u8 source below gets HLS.
        assertEquals(MediaUtil.MediaType.MP4, mediaType(player(ferry)));
        assertEquals(base + "/captions/ferry-first-crossing.srt", field(player(ferry), "captionsUri"));
        // logged matches message prefixes under a log tag. No ad request is logged on the first
        // play of the day.
        assertFalse("first play of the day skips the preroll", logged("FreeWheel", "submitRequest"));
        assertTrue(logged("Heartbeat", "trackSessionStart") && logged("Heartbeat", "trackPlay"));
        assertTrue(logged("comScore", "notifyPlay"));

        ferry.findViewById(R.id.pause).performClick();
        // step runs the work queued by the click before the playing state is read.
        host.step();
        assertFalse(player(ferry).isPlaying());
        assertTrue(logged("Heartbeat", "trackPause") && logged("comScore", "notifyPause"));

        // Ending playback makes the pane move on to the next video, COMET, which a toast names.
        player(ferry).completePlayback();
        VideoPageView comet = waitPlaying(host, main, COMET);
        assertTrue(logged("Heartbeat", "trackComplete") && logged("comScore", "notifyEnd"));
        View toast = ShadowToast.getLatestToast().getView();
        assertTrue(Views.texts(toast).toString().contains(COMET));
        // This second play does go through the ad request before playing.
        assertTrue("later plays go through the preroll", logged("FreeWheel", "submitRequest"));

        assertEquals(base + "/media/comet-timelapse.m3u8", player(comet).getVideoUri().toString());
        assertEquals(MediaUtil.MediaType.HLS, mediaType(player(comet)));
        // COMET has no captions file, so captionsUri stays null.
        assertNull(field(player(comet), "captionsUri"));

        // a change of the system caption size restyles the playing video's captions, not the last one's
        TextView ferryCaptions = ferry.findViewById(R.id.captionText), cometCaptions = comet.findViewById(R.id.captionText);
        // Both pages keep their caption views, so the sizes from before the change can be compared
        // afterwards.
        float ferrySize = ferryCaptions.getTextSize(), cometSize = cometCaptions.getTextSize();
        // A font scale of 2 restyles only the playing page: a 20 px caption becomes 30 px, while
        // the earlier page's size is unchanged.
        shadowOf(main.getSystemService(CaptioningManager.class)).setFontScale(2f);
        host.step();
        assertEquals(ferrySize, ferryCaptions.getTextSize(), 0f);
        assertEquals(cometSize * 1.5f, cometCaptions.getTextSize(), 0.01f);
    }

    @Test
    public void videoBarTogglesCaptionsSavesAndShares() throws Exception {
        AppHost host = new AppHost();
        Activity main = launch(host);
        tap(host, FERRY);
        VideoPageView page = waitPlaying(host, main, FERRY);
        // The saved-item id is the video's own id, read from the page.
        String id = page.getVideoInfo().getId();
        // no cast device or Play services here: the cast button stays hidden, playback is local
        assertEquals(View.GONE, page.findViewById(R.id.videoBarCast).getVisibility());

        page.findViewById(R.id.videoBarCC).performClick();
        // Each default is the opposite of the expected value, so a missing preference key fails
        // the check.
        assertTrue(D.I().getSharedPreferences().getBoolean("VideoCaptionsEnabled", false));
        page.findViewById(R.id.videoBarCC).performClick();
        assertFalse(D.I().getSharedPreferences().getBoolean("VideoCaptionsEnabled", true));

        page.findViewById(R.id.videoBarSaveItem).performClick();
        host.runUntil(() -> D.I().getLegacyModelStore().isSaved(id).toBlocking().first(), 10000);
        // Once the item is saved, the unsave button is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoBarUnsaveItem).getVisibility());
        page.findViewById(R.id.videoBarUnsaveItem).performClick();
        host.runUntil(() -> !D.I().getLegacyModelStore().isSaved(id).toBlocking().first(), 10000);

        page.findViewById(R.id.videoBarShare).performClick();
        host.runUntil(() -> shadowOf(host.app).getLatestPopupWindow() != null
                && shadowOf(host.app).getLatestPopupWindow().isShowing(), 10000);
    }

    /** A video tapped inside a story's page plays in a list of that story's media videos only. */
    @Test
    public void videoInStoryPlaysFromStoryMediaList() throws Exception {
        AppHost host = new AppHost();
        Activity main = launch(host);
        String base = Content.server().baseUrl();
        // what the story page's StoryJSInterface.viewVideo posts once the page has loaded
        D.I().getEventBus().post(new ShowMediaItemEvent(base + "/cards/three-things-this-morning",
                base + "/video/morning-stretch-routine"));
        VideoPageView video = waitPlaying(host, main, STRETCH);

        ViewPager pager = videoFragment(main).getView().findViewById(R.id.video_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, video.getVideoInfo().getPlaylistPosition());
    }

    // ---------------------------------------------------------------- helpers (shared with the media tests)

    public static Activity launch(AppHost host) throws Exception {
        // Digest auto launch is switched off before the app starts. host.launch returns the
        // current activity once its list is filled.
        Views.digestAutoLaunchOff();
        return host.launch(() -> Views.filledList(host.current()) != null);
    }

    /** Scrolls the front until an item shows the text, and returns that item's view. */
    public static View itemWith(AppHost host, String text) throws Exception {
        RecyclerView list = Views.filledList(host.current());
        View found;
        // The text is searched for before each scroll. After 25 scrolls without a match the
        // assertion fails. Each scroll to position i is followed by 60 ms of host time so the list
        // can bind new rows.
        for (int i = 0; (found = withText(list, text)) == null; i++) {
            assertTrue("not on the front: " + text, i < 25);
            list.scrollToPosition(i);
            host.runFor(60);
        }
        while (found.getParent() != list) found = (View) found.getParent();
        return found;
    }

    /** Taps the view showing the text as a user would (its clickable ancestor takes the tap). */
    public static void tap(AppHost host, String text) throws Exception {
        // The search is repeated inside the row so v starts at the text view itself, and the loop
        // below climbs to its nearest ancestor with a click listener.
        View v = withText(itemWith(host, text), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    public static View withText(View v, String text) {
        // Views that are not VISIBLE are skipped together with all their children, so text inside
        // a hidden group is never found.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Search is depth-first in child order, and the first match wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = withText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static VideoPlayerFragment videoFragment(Activity main) {
        Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.videoContainer);
        // Returns null when the container is empty or holds a different fragment.
        return f instanceof VideoPlayerFragment ? (VideoPlayerFragment) f : null;
    }

    static NBCExoMediaVideoView player(VideoPageView page) {
        return Views.find(page, NBCExoMediaVideoView.class);
    }

    static VideoPageView waitPlaying(AppHost host, Activity main, String title) throws Exception {
        // A one-element array lets the polling lambda hand its page back out.
        VideoPageView[] page = new VideoPageView[1];
        host.runUntil(() -> {
            VideoPlayerFragment f = videoFragment(main);
            page[0] = f == null ? null : f.getPrimaryAdapterItem();
            // Title, player presence and isPlaying must all hold, so a page still showing the
            // previous video fails on the title.
            return page[0] != null && title.equals(page[0].getVideoInfo().getTitle())
                    && player(page[0]) != null && player(page[0]).isPlaying();
        }, 20000);
        return page[0];
    }

    static boolean logged(String tag, String start) {
        // Prefix match on each captured message for the tag, so "trackPlay" also matches a longer
        // message that begins with it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    /** What the player was handed (the stand-in keeps it; the app reads it back nowhere). */
    static Object field(EMVideoView view, String name) throws Exception {
        // The field is looked up on EMVideoView itself, not a subclass, and made accessible
        // because it is private.
        Field f = EMVideoView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    static MediaUtil.MediaType mediaType(EMVideoView view) throws Exception {
        // The view's render builder reports the media type chosen for its URI.
        return ((RenderBuilder) field(view, "renderBuilder")).getMediaType();
    }
}
