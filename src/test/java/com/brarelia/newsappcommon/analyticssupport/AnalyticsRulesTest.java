/*
 * Drives the app's AnalyticsEventTracker after a full launch under AppRunner and checks where each
 * event lands: GA lines captured by Robolectric's ShadowLog, DebugHelper messages that Shown
 * collects from the app's event bus, and insight bodies recorded by Content.server(). start
 * launches first because the tracker, the story and the bus are read through D.I(). It then clears
 * ShadowLog and registers shown last, so launch output cannot satisfy any later check. The second
 * test pins the colon-joined page-name format and the section and title normalizers.
 */
package com.brarelia.newsappcommon.analyticssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.utils.DebugHelper;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import contentservice.Content;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** Which analytics component gets which event, and the page names they carry. */
@RunWith(AppRunner.class)
public class AnalyticsRulesTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own host and its own Shown.
     */
    private final AppHost host = new AppHost();
    private AnalyticsEventTracker tracker;
    private NewsItem story;
    private final Shown shown = new Shown();

    /** What the components tell the debug overlay. */
    public static class Shown {
        /**
         * Messages in posting order, filled only after start registers this object.
         */
        final List<String> messages = new ArrayList<>();

        /**
         * Receives each DebugHelper.MessageEvent posted on the bus after registration; the Adobe
         * calls are checked through these texts.
         */
        public void onEvent(DebugHelper.MessageEvent event) {
            messages.add(event.getMessage());
        }
    }

    @Before
    public void start() throws Exception {
        // Called before launch so the setting is in place when the app starts.
        Views.digestAutoLaunchOff();
        // Returns once the current activity has a filled list, so cover stories are loaded before
        // the tracker is used.
        host.launch(() -> Views.filledList(host.current()) != null);
        tracker = D.I().getEventTracker();
        // Blocks for the first emission and takes its first story; an empty cover section fails
        // the setup instead of the tests.
        story = D.I().getLegacyModelStore().storiesForSectionid("cover").toBlocking().first().get(0);
        ShadowLog.clear();
        D.I().getEventBus().register(shown);
    }

    /**
     * Substring match against every message under the tag, so extra text around the part, or an
     * earlier message, still counts.
     */
    private static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void eventsRouteToTheirComponents() throws Exception {
        // a page view: Google screen view and Adobe state, nothing to Deepalytics
        tracker.trackPageArticle(story);
        // Read back from the tracker, so the GA and Adobe checks use exactly the name the tracker
        // built.
        String page = tracker.util.getCurrentPageName();
        assertTrue(logged("GA", "screen=" + page + " {type=screenview}"));
        assertTrue(shown.messages.contains("Adobe trackPage - " + page));
        // a KPI action: Google event and Adobe action
        tracker.trackActionLaunchSlideshow(story);
        assertTrue(logged("GA", "category=KPI Event, action=Slideshow Start"));
        assertTrue(shown.messages.contains("Adobe trackAction - Slideshow Start"));
        // story open: Google only
        tracker.trackEventStoryOpen(story.getId());
        // Two separate checks, so the order of action and label within the GA message does not
        // matter.
        assertTrue(logged("GA", "action=Story Open") && logged("GA", "label=" + story.getId()));
        assertFalse(shown.messages.contains("Adobe trackAction - Story Open"));
        // Still empty here, which proves the page view, KPI action and story open posted nothing,
        // and that any later body came from the load error.
        assertTrue(Content.server().insightsBodies().isEmpty());
        // a load error: Google, and Deepalytics POSTs it to the insights URL
        tracker.trackEventStoryLoadError(story.getId(), "-2 host lookup");
        assertTrue(logged("GA", "action=Story Load Error"));
        // Polls until a body starts with the storyError event and holds the story id directly
        // followed by the error text; it fails after the 10000 limit.
        host.runUntil(() -> Content.server().insightsBodies().stream().anyMatch(b -> b.startsWith("{\"e\":\"storyError\"")
                && b.contains("\"n\":\"" + story.getId() + "\",\"error\":\"-2 host lookup\"")), 10000);
    }

    @Test
    public void pageNamesJoinAppPlatformTypeAndParts() throws Exception {
        EventTrackerUtil util = tracker.util;
        tracker.trackPageArticle(story);
        // Built as app "today", platform "android", type "article", then the section parts and the
        // normalized story title, joined by colons.
        assertEquals("today:android:article:news:local:riverside_ferry_returns_after_a_winter_of_repairs",
                util.getCurrentPageName());
        assertEquals("article", util.getCurrentPageType());
        tracker.trackPageSearch("comet");
        assertEquals("today:android:Search", util.getCurrentPageName());
        tracker.trackPageTab(TabName.SECTIONS);
        assertEquals("today:android:tab:Sections", util.getCurrentPageName());
        // Front names settle later rather than at the call, so these two checks poll instead of
        // asserting at once.
        tracker.trackPageFront("XXXsaved");
        host.runUntil(() -> "today:android:Saved".equals(util.getCurrentPageName()), 5000);
        tracker.trackPageFront(PageType.FRONT, "cover");
        host.runUntil(() -> "today:android:front:cover".equals(util.getCurrentPageName()), 5000);
        // empty parts are skipped; sections lose spaces, titles keep letters, digits and one _ per gap
        assertEquals("today:android:video:a:b", util.getPageName(PageType.VIDEO, "a", "", "b"));
        assertEquals("localnews", util.normalizeSectionString("Local News"));
        // Trace: the comma is dropped, letters are lower-cased, the leading and trailing spaces
        // leave no underscore and the double space inside still yields one.
        assertEquals("hello_world_2", util.normalizeTitleString("  Hello, World  2 "));
    }
}
