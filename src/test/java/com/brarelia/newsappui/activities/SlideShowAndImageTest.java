/*
 * Drives the slideshow and image screens inside a running app under Robolectric. Each test
 * launches the front and opens a gallery or picture by tapping its title, or starts the slideshow
 * directly. It then advances the main looper's clock with idle and reads the pager's current item
 * and the "n of 4" counter text. waitSlides has to return before pager is read for counts, because
 * the pager gets its adapter only once the gallery content has loaded.
 */
package com.brarelia.newsappui.activities;

import static com.brarelia.newsappui.fragments.VideoPlayerTest.launch;
import static com.brarelia.newsappui.fragments.VideoPlayerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.utils.ActivityStarter;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import contentservice.Content;

/** A tapped slideshow pages through its images; a tapped image shows with caption and credit. */
@RunWith(AppRunner.class)
public class SlideShowAndImageTest {

    static final String GALLERY = "Photos: the harbor festival in four frames";

    @Test
    public void tappedSlideshowShowsImagesWithCaptionsAndAutoAdvances() throws Exception {
        AppHost host = new AppHost();
        launch(host);
        tap(host, GALLERY);
        // waitSlides returns only when the current activity is a SlideShowActivity whose pager has
        // an adapter, so caption, credit and counter are bound before the texts are read.
        SlideShowActivity show = waitSlides(host);

        List<String> texts = Views.texts(show.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Paper lanterns drift past the pier at dusk."));
        assertTrue(texts.contains("Daybreak Lantern Photo Desk"));
        // The counter is one-based: pager item 0 shows "1 of 4".
        assertTrue(texts.contains("1 of 4"));

        assertTrue(shadowOf(show).clickMenuItem(R.id.menu_play));
        // Within 100 ms of pressing play the pager moves from item 0 to 1. The next 3000 ms reach
        // item 2, whose counter reads "3 of 4".
        idle(100);
        assertEquals(1, pager(show).getCurrentItem());
        idle(3000);
        assertEquals(2, pager(show).getCurrentItem());
        assertTrue(Views.texts(show.getWindow().getDecorView()).contains("3 of 4"));
    }

    /** Playing, the user leaves the app and comes back: the slides go on advancing. */
    @Test
    public void playingSlideshowAdvancesAgainAfterLeavingAndReturning() throws Exception {
        AppHost host = new AppHost();
        launch(host);
        tap(host, GALLERY);
        SlideShowActivity show = waitSlides(host);
        shadowOf(show).clickMenuItem(R.id.menu_play);
        idle(100);
        assertEquals(1, pager(show).getCurrentItem());

        host.home();
        // While the app is in the background, 6000 ms of looper time leave the pager on item 1, so
        // advancing is held while the activity is stopped.
        idle(6000);
        assertEquals(1, pager(show).getCurrentItem());
        // Restarting and resuming through the activity controller starts advancing again: 3100 ms
        // then reach item 2.
        host.controller(show).restart().resume();
        idle(3100);
        assertEquals(2, pager(show).getCurrentItem());
        assertTrue(Views.texts(show.getWindow().getDecorView()).contains("3 of 4"));
    }

    /** Started at the last slide: play wraps to the first; pause stops; save, unsave and share. */
    @Test
    public void slideshowStartPositionWrapPauseSaveAndShare() throws Exception {
        AppHost host = new AppHost();
        launch(host);
        String id = Content.server().baseUrl() + "/news/photos/harbor-festival-gallery";
        // The third argument is the start position: index 3, the last of the four slides.
        ActivityStarter.startSlideShow(host.current(), id, 3);
        SlideShowActivity show = waitSlides(host);
        assertEquals(3, pager(show).getCurrentItem());

        shadowOf(show).clickMenuItem(R.id.menu_play);
        idle(100);
        // Play from the last slide wraps, so index 3 advances to 0.
        assertEquals(0, pager(show).getCurrentItem());
        shadowOf(show).clickMenuItem(R.id.menu_pause);
        // After pause, 7000 ms with no change show that the advance timer is stopped.
        idle(7000);
        assertEquals(0, pager(show).getCurrentItem());

        shadowOf(show).clickMenuItem(R.id.menu_save_item);
        // Saving completes asynchronously. runUntil polls the model store's blocking isSaved for
        // up to 10000 ms.
        host.runUntil(() -> D.I().getLegacyModelStore().isSaved(id).toBlocking().first(), 10000);
        shadowOf(show).clickMenuItem(R.id.menu_unsave_item);
        host.runUntil(() -> !D.I().getLegacyModelStore().isSaved(id).toBlocking().first(), 10000);

        shadowOf(show).clickMenuItem(R.id.menu_share);
        // Share shows a popup window rather than starting an activity, so the test waits until one
        // is showing.
        host.runUntil(() -> shadowOf(host.app).getLatestPopupWindow() != null
                && shadowOf(host.app).getLatestPopupWindow().isShowing(), 10000);
    }

    @Test
    public void tappedImageShowsWithCaptionAndCredit() throws Exception {
        AppHost host = new AppHost();
        launch(host);
        tap(host, "Picture of the day: sunrise over the bay");
        // The image screen counts as ready once its caption text appears. The credit is then
        // looked up in the same view tree.
        host.runUntil(() -> host.current() instanceof ImageActivity
                && Views.texts(host.current().getWindow().getDecorView()).contains("Sunrise from the seawall, sent in by a reader."), 20000);
        List<String> texts = Views.texts(host.current().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Daybreak Lantern"));   // the credit
    }

    static SlideShowActivity waitSlides(AppHost host) throws Exception {
        host.runUntil(() -> host.current() instanceof SlideShowActivity && pager(host.current()).getAdapter() != null, 20000);
        return (SlideShowActivity) host.current();
    }

    static ViewPager pager(Activity a) {
        return a.findViewById(R.id.slideShowPager);
    }

    static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // in that span, so the slideshow timer steps deterministically.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
