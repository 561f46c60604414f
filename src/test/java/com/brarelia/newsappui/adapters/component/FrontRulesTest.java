/*
 * Checks how front collectors turn a feed and its news items into rows: which item becomes the
 * lede, where inline ads go, how link-outs are grouped, and which layout each item type maps to.
 * Items and feeds are built by parsing small JSON strings through the app's object mapper, so they
 * go through the same deserialization as fetched content. collect runs a collector over the items
 * and drains the main looper. It then names each row by its layout resource entry, plus the id of
 * any item whose id hash equals the row id. Tests that depend on ad positions launch the app first
 * so the fetched config is present.
 */
package com.brarelia.newsappui.adapters.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.fragments.StandardFrontCollector;
import com.brarelia.today.component.TodayFrontComponentizer;
import com.brarelia.today.fragments.FrontFeedItemCollector;
import com.brarelia.today.fragments.MoreVideosFeedItemCollector;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the fronts rest on: ad insertion, lede choice, type-to-layout mapping. */
@RunWith(AppRunner.class)
public class FrontRulesTest {

    /**
     * Ad info template for a feed. %s is the ad unit name, and its only size is 300x250. A feed
     * whose unit is "other" gets no inline ad in the tests below.
     */
    private static final String ADS = "\"adInfo\": {\"dart\": {\"params\": {\"gpt_adid\": \"/1/t\","
            + " \"adunits\": {\"%s\": {\"sizes\": [[300, 250]]}}}}}";

    /**
     * extra is spliced in just before the closing brace, so it must begin with a comma. The title
     * is set equal to the id.
     */
    static NewsItem item(String id, String type, String extra) throws Exception {
        return D.I().getObjectMapper().readValue("{\"id\": \"" + id + "\", \"type\": \"" + type + "\", \"title\": \"" + id + "\""
                + extra + "}", NewsItem.class);
    }

    static NewsItem story(String id) throws Exception {
        // A story is an Entry with cover art. An Entry without coverArt maps to the text layout
        // instead.
        return item(id, "Entry", ", \"coverArt\": {\"url\": \"http://h/i/" + id + ".png\"}");
    }

    static Feed feed(String id, String adUnit) throws Exception {
        // A null adUnit leaves adInfo out of the JSON entirely.
        return D.I().getObjectMapper().readValue("{\"id\": \"" + id + "\", \"type\": \"Section\""
                + (adUnit == null ? "" : ", " + String.format(ADS, adUnit)) + "}", Feed.class);
    }

    /** Runs the collector over the items as a front does and gives "layout id" per row. */
    static List<String> collect(FrontItemCollector c, Feed feed, List<NewsItem> items) throws Exception {
        // The adapter is built around the collector and then dropped. The rows are read back from
        // the collector itself.
        new ComponentAdapter(c);
        c.updateForNewsItems(feed, items);
        // idle runs any main-looper tasks the update posted before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < c.getItemCount(); i++) {
            ComponentItem ci = c.getItem(i);
            String name = D.I().getContext().getResources().getResourceEntryName(ci.getViewType());
            // A row's id is the hash of its item's id, so matching hashes append that item id to
            // the row name. Ads and dividers match no item and keep the bare layout name.
            for (NewsItem n : items) if (n.getId().hashCode() == ci.getId()) name += " " + n.getId();
            out.add(name);
        }
        return out;
    }

    /**
     * Click handler that ignores the id, returning Kotlin's Unit as Function1 requires.
     */
    private static kotlin.jvm.functions.Function1<String, Unit> noClick() {
        return s -> Unit.INSTANCE;
    }

    /** The config's inline ad positions (phone: 3 and 9) need the fetched config. */
    private void launch() throws Exception {
        AppHost host = new AppHost();
        // Waits until the front's list is filled, which is the point by which the config with the
        // inline ad positions has been fetched.
        host.launch(() -> Views.filledList(host.current()) != null);
    }

    @Test
    public void standardCollectorLedeAdsAndLinkOuts() throws Exception {
        launch();
        // Ad position 3 counts items, not the divider row. The ad therefore lands after x, the
        // third item, and position 9 lies past the five items.
        List<NewsItem> items = List.of(story("a"), story("b"),
                item("x", "Entry", ", \"linkOut\": \"http://x/\""), item("y", "Entry", ", \"linkOut\": \"http://y/\""),
                item("z", "Entry", ", \"linkOut\": \"http://z/\""));
        // lede first; link-outs under the divider; ad 3 counts on into the link-outs, ad 9 is past the end
        assertEquals(List.of("cover_ledeitem a", "cover_newsitem b", "linkout_divider", "cover_textitem x",
                        "inline_ad", "cover_textitem y", "cover_textitem z"),
                collect(new StandardFrontCollector(noClick(), true), feed("s", "boxinline"), items));
        // an ad unit without sizes for the position gets no ad
        assertFalse(collect(new StandardFrontCollector(noClick(), true), feed("s", "other"), items).contains("inline_ad"));
        // no feed: no lede, no ads, link-outs keep their place
        assertEquals(List.of("cover_newsitem a", "cover_newsitem b", "cover_textitem x", "cover_textitem y", "cover_textitem z"),
                collect(new StandardFrontCollector(noClick(), true), null, items));
        // a later update with only link-outs shows them alone, without the earlier ones under the divider
        StandardFrontCollector again = new StandardFrontCollector(noClick(), true);
        // The first update fills the collector with both stories and all link-outs. The second
        // update, with only y, must replace that content rather than add to it.
        collect(again, feed("s", null), items);
        // items.get(3) is the link-out y. With no story above it, no divider is shown.
        assertEquals(List.of("cover_textitem y"), collect(again, feed("s", null), List.of(items.get(3))));
    }

    @Test
    public void todayCollectorsLedeEveryFourthOnCoverOnly() throws Exception {
        launch();
        List<NewsItem> items = new ArrayList<>();
        // Nine stories with cover art, s0 to s8.
        for (int i = 0; i < 9; i++) items.add(story("s" + i));
        // On the "cover" feed every fourth item, s3 and s7, is a lede. Here the ad positions count
        // rows: ads sit at rows 3 and 9, so 9 items plus 2 ads give 11 rows.
        assertEquals(List.of("cover_newsitem s0", "cover_newsitem s1", "cover_newsitem s2", "inline_ad",
                        "cover_ledeitem s3", "cover_newsitem s4", "cover_newsitem s5", "cover_newsitem s6",
                        "cover_ledeitem s7", "inline_ad", "cover_newsitem s8"),
                collect(new FrontFeedItemCollector(noClick()), feed("cover", "boxinline"), items));
        // Any other feed id keeps both ads, giving 11 rows, but no lede.
        List<String> section = collect(new FrontFeedItemCollector(noClick()), feed("local", "boxinline"), items);
        assertEquals(11, section.size());
        assertTrue(section.stream().noneMatch(r -> r.startsWith("cover_ledeitem")));
        // more videos: no ads, no lede
        List<String> more = collect(new MoreVideosFeedItemCollector(noClick()), feed("cover", "boxinline"), items);
        // The more-videos collector inserts nothing, so the 9 items give 9 plain rows.
        assertEquals(9, more.size());
        assertTrue(more.stream().allMatch(r -> r.startsWith("cover_newsitem")));
    }

    @Test
    public void componentizerMapsEachTypeToItsLayout() throws Exception {
        // Run without launching the app: only the resources are read.
        TodayFrontComponentizer c = new TodayFrontComponentizer(noClick());
        String art = ", \"coverArt\": {\"url\": \"http://h/i/p.png\"}";
        String[][] cases = {
                // type, extra, lede, cards -> layout
                {"Entry", art, "false", "true", "cover_newsitem"},
                {"Entry", "", "false", "true", "cover_textitem"},
                {"Entry", art, "true", "true", "cover_ledeitem"},
                {"Video", art, "false", "true", "cover_videoitem"},
                {"Video", art, "true", "true", "cover_ledeitem"},
                {"Slideshow", art, "false", "true", "cover_galleryitem"},
                {"Promo", art, "true", "true", "cover_promoitem"},
                {"card", art, "true", "true", "cover_carditem"},
                {"card", art, "true", "false", "cover_newsitem"},
                {"facebook-live-thing", art, "false", "true", "cover_newsitem"},
                {"facebook-live-thing", "", "false", "true", "cover_textitem"},
        };
        for (String[] k : cases) {
            // k[2] and k[3] parse to the lede and cards flags. With cards off, a card falls back
            // to the news layout. An unknown type is laid out like an Entry, by whether it has
            // cover art.
            ComponentItem ci = c.componentize(item("i", k[0], k[1]), null, Boolean.parseBoolean(k[2]), Boolean.parseBoolean(k[3]));
            assertEquals(String.join(" ", k), k[4], D.I().getContext().getResources().getResourceEntryName(ci.getViewType()));
        }
        // An unrecognized type string parses to Unknown instead of failing.
        assertEquals(NewsItem.Type.Unknown, item("i", "facebook-live-thing", "").getType());
        // cards and slideshows fetch their content first
        assertTrue(c.requiresContent(item("i", "card", "")));
        assertTrue(c.requiresContent(item("i", "Slideshow", "")));
        assertFalse(c.requiresContent(item("i", "Video", "")));
    }

    /** The text a row's video-duration view shows once the item is bound. */
    private static String durationText(ComponentItem ci) {
        // A fresh TextView acts as the bound view. Only the duration component is bound to it, so
        // no other component's text reaches it.
        TextView v = new TextView(D.I().getContext());
        for (Component<?> comp : ci.getComponents()) {
            if (comp.getViewId() == R.id.itemview_videoduration) ((TextComponent) comp).onBind(v);
        }
        return v.getText().toString();
    }

    @Test
    public void videoDurationSecondsRoundingToSixtyCarryIntoTheMinute() throws Exception {
        // 3:59.6 rounds its seconds up to 60, which must carry into the minute: the expected text
        // is 04:00, not 03:60.
        NewsItem video = item("v", "Video", ", \"videoDuration\": \"00:03:59.6\"");
        // the front's video row and the cover's video carousel
        assertEquals("04:00", durationText(new TodayFrontComponentizer(noClick()).componentize(video, null, false, true)));
        // The carousel item built for the cover formats the same duration identically.
        assertEquals("04:00", durationText(StandardComponentItemsKt.carouselComponentItem(video, 0L, R.layout.cover_videoitem, noClick())));
    }
}
