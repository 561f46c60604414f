/*
 * Drives the story reader end to end: launching to the filled cover, tapping a story row, then
 * checking the pager, the web views' loaded URLs and the model store. until adds the current
 * activity, its content fragment and the view tree to a timeout's message. tapStory clicks the
 * first plain row and waits for the section reader with a loading page, pagerItem and loadedUrls
 * read the pager's adapter and web views, and list blocks on the store for a section's stories,
 * with XXXhistory holding reading history. popups reads the window manager's view list so tests
 * can reach popup windows.
 */
package com.brarelia.newsappui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.LegacyModelStore;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.ImageActivity;
import com.brarelia.newsappui.activities.SplashActivity;
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter;
import com.brarelia.newsappui.fragments.FrontFragment;
import com.brarelia.newsappui.fragments.SimpleWebFragment;
import com.brarelia.newsappui.web.NBCWebView;
import com.brarelia.newsappui.web.StoryJSInterface;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import contentservice.Content;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The story reader and what hangs off it: history, saved, search, media, sharing, text size. */
@RunWith(AppRunner.class)
public class ReaderTest {

    private final AppHost host = new AppHost();
    /**
     * Resolved from the injection graph when the test instance is built; tests read history, saved
     * state and story content through it.
     */
    private final LegacyModelStore store = D.I().getLegacyModelStore();

    {
        // Instance initializer: runs for each test instance before its test method, ahead of any
        // launch.
        Views.digestAutoLaunchOff();
    }

    /** Runs the app until the condition holds; on a timeout, shows what the screen shows. */
    private void until(java.util.concurrent.Callable<Boolean> cond, long ms) throws Exception {
        // Only AssertionError is caught, which is how a runUntil timeout surfaces here. The
        // rethrow keeps it as the cause and guards against no current activity, giving null and an
        // empty tree.
        try {
            host.runUntil(cond, ms);
        } catch (AssertionError e) {
            Activity a = host.current();
            throw new AssertionError(e.getMessage() + " on " + a + " / " + (a == null ? null : content(a))
                    + "\n" + (a == null ? "" : AppHost.tree(decor(a))), e);
        }
    }

    /**
     * Gives null if the activity has no fragment in content_container, and throws
     * ClassCastException if it is not a FragmentActivity.
     */
    static Fragment content(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Launches and taps the first story row of the cover; returns once its page is loading. */
    private Activity openReader() throws Exception {
        return tapStory(host.launch(() -> Views.filledList(host.current()) != null));
    }

    private Activity tapStory(Activity main) throws Exception {
        RecyclerView list = Views.filledList(main);
        // Children that are themselves RecyclerViews are skipped, so the first plain row is
        // clicked; if no such row is laid out, nothing is clicked and the wait below times out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!(list.getChildAt(i) instanceof RecyclerView)) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        // Needs both the section reader fragment and at least one web view with a URL, up to 20
        // seconds.
        until(() -> content(main) instanceof SectionReaderFragment && loadedUrls(main).size() > 0, 20000);
        return main;
    }

    private static List<String> loadedUrls(Activity a) {
        List<String> urls = new ArrayList<>();
        NBCViewPager pager = Views.find(decor(a), NBCViewPager.class);
        // The pager may be absent, and the null check in the loop condition then yields an empty
        // list; only web views with a non-null URL count, so pages not yet loading are left out.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            NBCWebView web = Views.find(pager.getChildAt(i), NBCWebView.class);
            if (web != null && web.getUrl() != null) urls.add(web.getUrl());
        }
        return urls;
    }

    private NewsItem pagerItem(Activity a, int i) {
        // Reads the adapter's item at an index, so it gives the story behind a page whether or not
        // that page has a view yet.
        return (NewsItem) ((LifecyclePagerAdapter) Views.find(decor(a), NBCViewPager.class).getAdapter()).getItem(i);
    }

    private List<NewsItem> list(String id) {
        // Blocks on the store's observable and keeps its first emission, a snapshot, which is why
        // callers poll it inside until.
        return store.storiesForSectionid(id).toBlocking().first();
    }

    private boolean shows(Activity a, String text) {
        return Views.texts(decor(a)).contains(text);
    }

    private void drawer(Activity a, int prefKey) {
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("leftDrawer");
        // Clicks the preference object directly rather than a row, so the drawer need not be open;
        // a key with no preference throws NullPointerException.
        prefs.findPreference(a.getString(prefKey)).performClick();
    }

    /** The views of the popup windows on screen, newest last. */
    private static List<View> popups() {
        // The framework keeps this list private, so it is read through reflection; callers take
        // the last element as the popup just opened.
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }

    @Test
    public void storyOpensInReaderAndSwipingPagesAndKeepsHistory() throws Exception {
        Activity main = openReader();
        NewsItem first = pagerItem(main, 0);
        assertEquals(first.getUrl(), loadedUrls(main).get(0));
        assertTrue(shows(main, first.getTitle()));

        Views.find(decor(main), NBCViewPager.class).setCurrentItem(1);
        NewsItem second = pagerItem(main, 1);
        // Moving to page 1 adds the second story; waiting for exactly two entries, then checking
        // second before first, shows history lists the most recent story first.
        until(() -> list("XXXhistory").size() == 2, 10000);
        assertEquals(second.getId(), list("XXXhistory").get(0).getId());
        assertEquals(first.getId(), list("XXXhistory").get(1).getId());
        assertTrue(loadedUrls(main).contains(second.getUrl()));
    }

    @Test
    public void storylineLinkOpensItsFrontAndAStoryOpensTheStorylineReader() throws Exception {
        // Also waits for the river-cleanup storyline to hold two stories, since the link opened
        // next must show its first title.
        host.launch(() -> Views.filledList(host.current()) != null && list("river-cleanup").size() == 2);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Content.server().baseUrl() + "/sections/river-cleanup"));
        // The view link goes through the splash activity as an outside link would; start returns
        // once a front fragment shows the storyline's first story.
        Activity main = host.start(link.setClass(host.app, SplashActivity.class),
                () -> content(host.current()) instanceof FrontFragment && Views.filledList(host.current()) != null
                        && shows(host.current(), list("river-cleanup").get(0).getTitle()));
        tapStory(main);
        // A story tapped in a storyline front must open the storyline reader, whose pager holds
        // just that storyline's two stories in store order.
        assertTrue(content(main) instanceof StorylineReaderFragment);
        assertEquals(2, Views.find(decor(main), NBCViewPager.class).getAdapter().getCount());
        assertEquals(list("river-cleanup").get(0).getId(), pagerItem(main, 0).getId());
        assertEquals(list("river-cleanup").get(1).getId(), pagerItem(main, 1).getId());
        assertEquals(pagerItem(main, 0).getUrl(), loadedUrls(main).get(0));
    }

    @Test
    public void saveFromReaderMenuAndSavedListInDrawer() throws Exception {
        Activity main = host.launch(() -> Views.filledList(host.current()) != null);
        drawer(main, R.string.pref_key_saved);
        // The saved list starts empty; back returns to the cover before a story is opened.
        until(() -> shows(main, main.getString(com.brarelia.today.R.string.empty_saved_header)), 10000);
        main.onBackPressed();
        until(() -> Views.filledList(main) != null, 10000);

        tapStory(main);
        NewsItem story = pagerItem(main, 0);
        shadowOf(main).clickMenuItem(R.id.menu_save_item);
        // The save menu item reaches the store asynchronously, hence the wait on isSaved.
        until(() -> store.isSaved(story.getId()).toBlocking().first(), 10000);
        drawer(main, R.string.pref_key_saved);
        until(() -> content(main) instanceof FrontFragment && shows(main, story.getTitle()), 10000);

        // Back from the saved list returns to the reader, whose menu must now offer unsave, and
        // unsaving must clear the flag.
        main.onBackPressed();
        until(() -> content(main) instanceof SectionReaderFragment, 10000);
        shadowOf(main).clickMenuItem(R.id.menu_unsave_item);
        until(() -> !store.isSaved(story.getId()).toBlocking().first(), 10000);
    }

    @Test
    public void clearHistoryFromHistoryListLeavesItEmpty() throws Exception {
        Activity main = openReader();
        // Opening one story must add exactly one history entry.
        until(() -> list("XXXhistory").size() == 1, 10000);
        NewsItem story = list("XXXhistory").get(0);
        drawer(main, R.string.pref_key_history);
        until(() -> content(main) instanceof FrontFragment && shows(main, story.getTitle()), 10000);
        shadowOf(main).clickMenuItem(R.id.menu_clear_history);
        // Clearing asks for confirmation, given here with the positive button of the latest alert
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> content(main) instanceof FrontFragment
                && shows(main, main.getString(com.brarelia.today.R.string.empty_history_header)), 10000);
        // The extra second lets pending work finish, so store and screen are checked only after
        // they settle.
        host.runFor(1000);
        assertTrue(list("XXXhistory").isEmpty());
        assertTrue(shows(main, main.getString(com.brarelia.today.R.string.empty_history_header)));
    }

    @Test
    public void storyPageViewImageOpensImageActivity() throws Exception {
        Activity main = openReader();
        NBCViewPager pager = Views.find(decor(main), NBCViewPager.class);
        int page = 0;
        while (!pagerItem(main, page).getId().endsWith("/sunrise-over-the-bay")) page++;
        pager.setCurrentItem(page);
        NewsItem story = pagerItem(main, page);
        until(() -> loadedUrls(main).contains(story.getUrl()), 10000);
        StoryView view = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            NBCWebView web = Views.find(pager.getChildAt(i), NBCWebView.class);
            // story.getUrl() is the receiver of equals, so a web view whose URL is still null
            // simply does not match.
            if (story.getUrl().equals(web.getUrl())) {
                view = Views.find(pager.getChildAt(i), StoryView.class);
                shadowOf(web).performSuccessfulPageLoadClientCallbacks();   // loads call the client, as on a device
                // Reloading after enabling the callbacks makes them fire for this page.
                web.loadUrl(story.getUrl());
            }
        }
        host.runFor(300);
        // The image id is the first media entry in the story's stored content, the id the bridge
        // is asked to show and the one the image activity must carry as its data.
        String image = store.getContent(story.getId()).toBlocking().first().getMediaList().get(0).getId();
        // The bridge is the story view's private storyJSInterface, called directly in place of
        // page script.
        StoryJSInterface bridge = ReflectionHelpers.getField(view, "storyJSInterface");
        bridge.viewImage(image);
        until(() -> host.current() instanceof ImageActivity, 10000);
        assertEquals(image, host.current().getIntent().getDataString());
        // Back, and the page opens the image again
        host.current().onBackPressed();
        until(() -> host.current() == main, 10000);
        // Calling the same bridge again after back checks it still opens the image once the reader
        // is in front again.
        bridge.viewImage(image);
        until(() -> host.current() instanceof ImageActivity, 10000);
    }

    @Test
    public void searchMenuOpensWebSearch() throws Exception {
        Activity main = host.launch(() -> Views.filledList(host.current()) != null);
        shadowOf(main).clickMenuItem(R.id.menu_search);
        until(() -> content(main) instanceof SimpleWebFragment, 10000);
        NBCWebView web = Views.find(content(main).getView(), NBCWebView.class);
        // The search page must load the configured external search URL unchanged.
        assertEquals(D.I().getAppConfig().getConfig().getExternalWebSearchUrl(), web.getUrl());
    }

    @Test
    public void shareMenuListsSendTargetsAndRemembersTheLast() throws Exception {
        // Registers one activity that accepts ACTION_SEND of text/plain, so it is the one send
        // target the share popup can list.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.SendActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(chat, send);

        Activity main = openReader();
        NewsItem story = pagerItem(main, 0);
        shadowOf(main).clickMenuItem(R.id.menu_share);
        host.runFor(300);
        // The newest popup window is the share popup opened just now.
        View popup = popups().get(popups().size() - 1);
        AdapterView<?> targets = popup.findViewById(R.id.listViewShareIcons);
        assertEquals(1, targets.getAdapter().getCount());
        // Clicking position 0 must start the share aimed at that component with the story URL in
        // EXTRA_TEXT; getNextStartedActivity also takes the intent off the list.
        targets.performItemClick(null, 0, 0);
        Intent sent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(story.getUrl()));

        shadowOf(main).clickMenuItem(R.id.menu_share);
        host.runFor(300);
        popup = popups().get(popups().size() - 1);
        // On the second share, the remembered target shows in shareIcon and the list holds
        // nothing, since the only target is the one already shown.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.shareIcon).getVisibility());
        assertEquals(0, ((AdapterView<?>) popup.findViewById(R.id.listViewShareIcons)).getAdapter().getCount());
    }

    @Test
    public void textSizerStepsWithinBoundsAndTextFollows() throws Exception {
        Activity main = host.launch(() -> Views.filledList(host.current()) != null);
        NBCResizableTextView title = Views.find(decor(main), NBCResizableTextView.class);
        float base = title.getTextSize();
        drawer(main, R.string.pref_key_launch_font_sizer);
        host.runFor(300);
        TextSizerView sizer = Views.find(popups().get(popups().size() - 1), TextSizerView.class);
        TextView percent = sizer.findViewById(R.id.percentLabel);
        // The sizer moves 10 points a click, as the later 70 to 80 step shows. From 100%, five
        // clicks reach 150%, so seven clicks prove the top clamps; from 150%, eight clicks reach
        // 70%, so nine prove the bottom clamps. The cover title scales by the same factor within
        // half a pixel.
        for (int i = 0; i < 7; i++) sizer.findViewById(R.id.maxLabel).performClick();
        assertEquals("150%", percent.getText().toString());
        assertEquals(base * 1.5f, title.getTextSize(), 0.5f);
        for (int i = 0; i < 9; i++) sizer.findViewById(R.id.minLabel).performClick();
        assertEquals("70%", percent.getText().toString());
        assertEquals(base * 0.7f, title.getTextSize(), 0.5f);
        // The last level, 70, is stored in shared preferences under the text size key.
        assertEquals(70, D.I().getSharedPreferences().getInt(main.getString(R.string.pref_key_text_size_tile), 0));

        tapStory(main);
        NBCWebView web = Views.find(decor(main), NBCWebView.class);
        // The story web view takes the stored percentage, 70, as its text zoom; one max click in
        // the menu's sizer must raise it to 80.
        assertEquals(70, web.getSettings().getTextZoom());
        shadowOf(main).clickMenuItem(R.id.menu_text_sizer);
        host.runFor(300);
        sizer = Views.find(popups().get(popups().size() - 1), TextSizerView.class);
        sizer.findViewById(R.id.maxLabel).performClick();
        assertEquals(80, web.getSettings().getTextZoom());
    }
}
