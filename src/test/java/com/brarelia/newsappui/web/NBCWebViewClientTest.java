package com.brarelia.newsappui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.api.LegacyApiManager;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import contentservice.Content;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Where a tapped link in a story goes, and which URLs are never looked up as stories. */
@RunWith(AppRunner.class)
public class NBCWebViewClientTest {

    private final AppHost host = new AppHost();
    private final List<NewsItem> loaded = new ArrayList<>();
    private final String base = Content.server().baseUrl();

    private boolean getByUrlAsked(String url) {
        return Content.server().requestLog().stream().anyMatch(r -> r.contains("/getbyurl") && r.endsWith("url=" + url));
    }

    private Intent nextStarted() throws Exception {
        return shadowOf(host.app).getNextStartedActivity();
    }

    /** A client of a shown page that records the stories it loads, with the launch's started activities taken. */
    private NBCWebViewClient shownClient() throws Exception {
        NBCWebViewClient client = new NBCWebViewClient(new NBCWebViewClient.Callbacks() {
            public void loadStory(NewsItem item) { loaded.add(item); }
            public void onPageLoadFinish(String url) { }
            public void onPageLoadStart(String url) { }
        });
        client.setVisibleHint(true);
        while (nextStarted() != null) { }
        return client;
    }

    @Test
    public void linksRouteByHost() throws Exception {
        Activity main = host.launch(() -> Views.filledList(host.current()) != null);
        NBCWebView web = new NBCWebView(main, null);
        NBCWebViewClient client = shownClient();

        // a story host: looked up by URL and shown in place
        String story = base + "/news/pets/shelter-cats-reading-buddies";
        assertTrue(client.shouldOverrideUrlLoading(web, story));
        host.runUntil(() -> !loaded.isEmpty(), 10000);
        assertEquals(story, loaded.get(0).getUrl());
        assertNull(nextStarted());

        // look-alike and other hosts: straight to the main activity, never looked up
        for (String other : new String[] {"http://notlocalhost/news/a", "http://127.0.0.1.example/news/a", "https://other.example/x"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, other));
            Intent main2 = nextStarted();
            assertEquals(main.getPackageName() + ".MAIN_ACTIVITY", main2.getAction());
            assertEquals(other, main2.getStringExtra("id"));
            assertFalse(getByUrlAsked(other));
        }

        // intent: links and other schemes go out of the app
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        Intent out = nextStarted();
        assertEquals("com.example.scan", out.getPackage());
        assertEquals("zxing", out.getData().getScheme());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:desk@lantern.example"));

        // subdomain of a story host: looked up too (the stand-in doesn't know it: main activity)
        String sub = "http://news.localhost/news/a-story";
        assertTrue(client.shouldOverrideUrlLoading(web, sub));
        host.runUntil(() -> getByUrlAsked(sub), 10000);


        // while the page is not shown, other links are left to the web view
        client.setVisibleHint(false);
        assertFalse(client.shouldOverrideUrlLoading(web, "https://other.example/y"));
    }

    @Test
    public void nonStoryPathsAndQueriesSkipGetByUrl() throws Exception {
        host.launch(() -> Views.filledList(host.current()) != null);
        LegacyApiManager api = D.I().getLegacyApiManager();
        String[] skipped = {base + "/sections/local", base + "/i/cover/x.png", base + "/widget/results",
                base + "/news/a-story?notadreamystory", base + "/news/a-story?x=1&brarelia.json="};
        for (String url : skipped) {
            assertNull(url, api.getNewsItem(url).toBlocking().first());
            assertFalse(url, getByUrlAsked(url));
        }
        String story = base + "/news/science/comet-balcony-guide";
        assertEquals(story, api.getNewsItem(story).toBlocking().first().getUrl());
        assertTrue(getByUrlAsked(story));
    }

    @Test
    public void intentLinkWithoutItsAppOpensTheStorePage() throws Exception {
        Activity main = host.launch(() -> Views.filledList(host.current()) != null);
        NBCWebView web = new NBCWebView(main, null);
        NBCWebViewClient client = shownClient();
        // the scanner app is not installed, only a store that shows market: pages
        ComponentName store = new ComponentName("com.example.store", "com.example.store.DetailsActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(store, market);
        shadowOf(host.app).checkActivities(true);

        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        Intent opened = nextStarted();
        assertNotNull("no store page opened", opened);
        assertEquals("market://details?id=com.example.scan", opened.getDataString());
    }
}
