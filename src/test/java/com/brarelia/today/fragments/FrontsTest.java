/*
 * Exercises the main screen's fronts under Robolectric, with images and feeds served by
 * Content.server(). The tests cover the cover list, the featured tab and the section it opens, the
 * video carousel's more link, rotation, and the drawer's history and saved entries. rows() renders
 * each adapter position as a layout name plus its texts, and the tests match these against stored
 * feeds and expected strings. Each test launches with the digest's auto-launch off and then reads
 * the fragment in the main content container.
 */
package com.brarelia.today.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.today.R;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import contentservice.Content;

/** The fronts from the start, against the content stand-in. */
@RunWith(AppRunner.class)
public class FrontsTest {

    private final AppHost host = new AppHost();

    /** Each row of the list as its adapter binds it: "layout-name [texts]" (the marquee unbound). */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // The adapter's view types are layout resource ids, so the entry name gives the row's
            // layout; a bound row then reads like cover_newsitem [AROUND TOWN, ...].
            int type = a.getItemViewType(i);
            String name = list.getResources().getResourceEntryName(type);
            // The marquee carousel is reported by name only and is never bound.
            if (type == R.layout.front_marquee_carousel) {
                out.add(name);
                continue;
            }
            // Each row gets a fresh, detached holder bound at its position, so rows off screen are
            // rendered too and nothing depends on scrolling.
            RecyclerView.ViewHolder vh = a.createViewHolder(list, type);
            a.bindViewHolder(vh, i);
            out.add(name + " " + Views.texts(vh.itemView));
        }
        return out;
    }

    /** The cover's video carousel: 5 videos and "more" (the featured tab has a carousel too). */
    private static RecyclerView videoCarousel(View v) {
        // A carousel matches only with exactly 6 items, 5 videos plus more, so the featured tab's
        // 2-item carousel is passed over; the search is depth-first and returns the first match.
        if (v.getId() == R.id.carousel && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getItemCount() == 6) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = videoCarousel(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Activity launch() throws Exception {
        Views.digestAutoLaunchOff();
        // With the digest's auto-launch off, a filled main list marks the end of launch.
        return host.launch(() -> Views.filledList(host.current()) != null);
    }

    /** The fragment in the main content container. */
    private Fragment content() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private RecyclerView listOf(Fragment f, int id) {
        // Expects the fragment's view to exist already.
        return f.getView().findViewById(id);
    }

    private String toolbarTitle() {
        return ((android.widget.TextView) host.current().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void coverFrontShowsCoverItemsInFeedOrderEachInItsLayout() throws Exception {
        Activity main = launch();
        RecyclerView list = Views.filledList(main);
        // marquee carousel + 13 cover items + ads at the phone positions 3 and 9
        host.runUntil(() -> list.getAdapter().getItemCount() == 16, 20000);
        List<String> rows = rows(list);
        assertEquals("front_marquee_carousel", rows.get(0));
        assertTrue(rows.get(4), rows.get(4).startsWith("inline_ad"));
        assertTrue(rows.get(10), rows.get(10).startsWith("inline_ad"));
        // Removing from the highest index down keeps the lower indices valid, whereas removing 0
        // first would shift the ad from 4 to 3; afterwards, rows[i] lines up with cover item i.
        rows.remove(10);
        rows.remove(4);
        rows.remove(0);
        List<NewsItem> cover = D.I().getLegacyModelStore().storiesForSectionid("cover").toBlocking().first();
        assertEquals("Riverside ferry returns after a winter of repairs", cover.get(0).getTitle());
        assertEquals("A renter's checklist for the new budget year", cover.get(12).getTitle());
        for (int i = 0; i < cover.size(); i++) {
            assertTrue(i + ": " + rows.get(i), rows.get(i).contains(cover.get(i).getTitle()));
        }
        assertTrue(rows.get(0).startsWith("cover_newsitem [AROUND TOWN,"));
        assertTrue(rows.get(2), rows.get(2).startsWith("cover_newsitem"));   // a card shows as a story row
        // every fourth item is a lede
        assertTrue(rows.get(3).startsWith("cover_ledeitem"));
        assertTrue(rows.get(7).startsWith("cover_ledeitem"));
        assertTrue(rows.get(11).startsWith("cover_ledeitem"));
        // Video and gallery rows lead with their duration and photo count, and the promo row ends
        // with its Sign up action.
        assertTrue(rows.get(4), rows.get(4).startsWith("cover_videoitem [02:45,"));
        assertTrue(rows.get(5), rows.get(5).startsWith("cover_galleryitem [4 photos,"));
        assertTrue(rows.get(6), rows.get(6).startsWith("cover_promoitem") && rows.get(6).endsWith("Sign up]"));
        // the inline ad is the cover feed's ad unit
        RecyclerView.ViewHolder ad = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(4));
        list.getAdapter().bindViewHolder(ad, 4);
        assertTrue(Views.find(ad.itemView, AdManagerAdView.class).getAdUnitId().endsWith("/lantern/app/cover"));
        // images load through the sized AIMS URL
        host.runUntil(() -> Content.server().requestLog().stream()
                .anyMatch(r -> r.matches("GET /j/cover/riverside-ferry-returns\\.\\d+;\\d+;7;70;5\\.png")), 10000);
    }

    @Test
    public void featuredTabListsSectionFeedsAndOpensOne() throws Exception {
        Activity main = launch();
        View tab = Views.find(main.findViewById(R.id.tabBar), com.google.android.material.tabs.TabLayout.class)
                .getTabAt(1).view;
        tab.performClick();
        Fragment pager = content();
        // The featured page is a child of the pager fragment, not of the activity.
        Fragment featured = pager.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FeaturedFeedFragment).findFirst().get();
        RecyclerView sections = listOf(featured, R.id.recyclerview);
        RecyclerView carousel = listOf(featured, R.id.carousel);
        // The featured carousel is ready at 2 items, the two featured feeds checked below.
        host.runUntil(() -> sections.getChildCount() > 0 && carousel.getAdapter().getItemCount() == 2, 10000);
        // SECTIONS feeds with stories, in feed order (the supplemental one too); storyCount 0 is left out
        List<String> titles = new ArrayList<>();
        // Strips the leading section_item [ and the closing ], leaving only the section title.
        for (String r : rows(sections)) titles.add(r.replaceAll("^section_item \\[(.*)\\]$", "$1"));
        // Four sections appear: Around Town comes first, and the other three are checked only for
        // presence.
        assertEquals(4, titles.size());
        assertEquals("Around Town", titles.get(0));
        assertTrue(titles.containsAll(List.of("Kitchen Table", "Science & Health", "Pets & Vets")));
        assertEquals(List.of("featured_feed_layout [Weekend Reads]", "featured_feed_layout [The Week in Pictures]"),
                rows(carousel));

        sections.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.runUntil(() -> content() instanceof TodayFrontFragment && content().getView() != null
                && Views.filledList(content().getView()) != null, 10000);
        // The section opens in a TodayFrontFragment that is not the cover fragment.
        assertFalse(content() instanceof TodayCoverFragment);
        assertEquals("Around Town", toolbarTitle());
        RecyclerView front = Views.filledList(content().getView());
        // 5 rows: the local feed's 4 stories plus the section's ad at position 3, so the stories
        // are at rows 0, 1, 2 and 4.
        host.runUntil(() -> front.getAdapter().getItemCount() == 5, 10000);
        List<String> rows = rows(front);
        // the local feed's 4 stories, no lede off the cover, the section's ad at position 3
        assertTrue(rows.get(0), rows.get(0).startsWith("cover_newsitem [AROUND TOWN, Riverside ferry returns"));
        assertTrue(rows.get(1), rows.get(1).contains("City libraries try late-night hours"));
        assertTrue(rows.get(3), rows.get(3).startsWith("inline_ad"));
        assertTrue(rows.get(4), rows.get(4).contains("Tide tables, explained for beginners"));
        assertTrue(rows.stream().noneMatch(r -> r.startsWith("cover_ledeitem")));
    }

    @Test
    public void carouselMoreOpensMoreVideos() throws Exception {
        Activity main = launch();
        host.runUntil(() -> videoCarousel(main.getWindow().getDecorView()) != null, 10000);
        RecyclerView carousel = videoCarousel(main.getWindow().getDecorView());
        // the section's video feed, then "more"
        assertTrue(rows(carousel).get(0).startsWith("video_carousel_layout [05:02, A five-minute stretch"));
        // The 5 videos occupy positions 0 to 4, so the more row is at 5.
        int more = 5;
        carousel.scrollToPosition(more);
        host.runUntil(() -> carousel.findViewHolderForAdapterPosition(more) != null, 5000);
        assertEquals(List.of("More videos"), Views.texts(carousel.findViewHolderForAdapterPosition(more).itemView));
        carousel.findViewHolderForAdapterPosition(more).itemView.performClick();

        host.runUntil(() -> content() instanceof MoreVideosFrontFragment && content().getView() != null
                && Views.filledList(content().getView()) != null, 10000);
        // The more-videos front is titled Watch.
        assertEquals("Watch", toolbarTitle());
        RecyclerView videos = Views.filledList(content().getView());
        host.runUntil(() -> videos.getAdapter().getItemCount() == 5, 10000);
        List<String> rows = rows(videos);
        assertTrue(rows.get(0), rows.get(0).startsWith("cover_videoitem [05:02, SCIENCE & HEALTH, A five-minute stretch"));
        assertTrue(rows.get(1), rows.get(1).startsWith("cover_videoitem [02:45, AROUND TOWN, Ride along"));
        assertTrue(rows.stream().allMatch(r -> r.startsWith("cover_videoitem")));
    }

    @Test
    public void rotationKeepsThePagerTab() throws Exception {
        Activity main = launch();
        ViewPager pager = Views.find(main.getWindow().getDecorView(), ViewPager.class);
        Views.find(main.findViewById(R.id.tabBar), com.google.android.material.tabs.TabLayout.class).getTabAt(1).view.performClick();
        // step lets the tab click take effect before the pager position is read.
        host.step();
        assertEquals(1, pager.getCurrentItem());
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The newest activity controller gets the configuration change. The same activity is still
        // current afterwards, so the screen is not recreated, and the pager keeps tab 1.
        host.activities.get(host.activities.size() - 1).configurationChange(land);
        host.step();
        assertSame(main, host.current());
        assertEquals(1, Views.find(main.getWindow().getDecorView(), ViewPager.class).getCurrentItem());
    }

    /** Taps a drawer entry's row, as a user would. */
    private void tapDrawer(int keyRes) throws Exception {
        PreferenceFragmentCompat f = (PreferenceFragmentCompat)
                ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("leftDrawer");
        RecyclerView list = f.getListView();
        // The adapter implements PreferencePositionCallback, which maps the entry's key string to
        // its row position; the row is scrolled into view before it is clicked.
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(f.getString(keyRes));
        list.scrollToPosition(pos);
        host.runUntil(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private List<String> emptyState(String sectionId) throws Exception {
        // Waits for a front fragment with that section id whose empty layout is visible, then
        // returns that layout's texts.
        host.runUntil(() -> content() instanceof TodayFrontFragment && content().getView() != null
                && sectionId.equals(((TodayFrontFragment) content()).getPrimarySectionId())
                && content().getView().findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE, 10000);
        return Views.texts(content().getView().findViewById(R.id.emptyLayout));
    }

    @Test
    public void historyAndSavedShowTheirEmptyStates() throws Exception {
        Activity main = launch();
        tapDrawer(com.brarelia.newsappui.R.string.pref_key_history);
        assertEquals(List.of("No history yet", "Stories you read show up here."), emptyState("XXXhistory"));
        // Back closes the history front before the drawer is used again.
        main.onBackPressed();
        host.step();
        tapDrawer(com.brarelia.newsappui.R.string.pref_key_saved);
        assertEquals(List.of("No saved stories", "Stories you save show up here."), emptyState("XXXsaved"));
    }
}
