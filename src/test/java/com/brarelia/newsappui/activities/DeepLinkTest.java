/*
 * Checks how deep links and push-style intents are routed. open() first launches the app normally
 * with the digest auto-launch off and waits for a filled list. It then sends the intent to
 * SplashActivity and waits for a condition on the current activity. Conditions look at the
 * fragment in content_container and at the URL the web view shows. The server's request log
 * confirms which pages were fetched.
 */
package com.brarelia.newsappui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.fragments.FrontFragment;
import com.brarelia.newsappui.fragments.SimpleWebFragment;
import com.brarelia.newsappui.settings.SettingType;
import com.brarelia.newsappui.settings.SettingsActivity;
import com.brarelia.newsappui.views.SectionReaderFragment;
import com.brarelia.newsappui.web.NBCWebView;
import com.brarelia.today.fragments.DigestFragment;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import contentservice.Content;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Deep links and push opens: SplashActivity forwards, the main activity's processIntent routes. */
@RunWith(AppRunner.class)
public class DeepLinkTest {

    private final AppHost host = new AppHost();
    private final String base = Content.server().baseUrl();

    private static Fragment content(Activity a) {
        // Returns null for an activity that is not a FragmentActivity, so wait conditions evaluate
        // false instead of failing on a cast.
        return a instanceof FragmentActivity
                ? ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_container) : null;
    }

    /** Opens the app once (feeds synced), then as the system would for this intent. */
    private Activity open(Intent intent, java.util.concurrent.Callable<Boolean> until) throws Exception {
        Views.digestAutoLaunchOff();
        host.launch(() -> Views.filledList(host.current()) != null);
        // setClass keeps the intent's action, data and extras and only aims it at SplashActivity.
        intent.setClass(host.app, SplashActivity.class);
        try {
            return host.start(intent, until);
        } catch (AssertionError e) {
            Activity a = host.current();
            // On a failed wait, the error is rethrown with the current activity, its content
            // fragment and its view tree.
            throw new AssertionError(a + " / " + content(a) + "\n" + AppHost.tree(a.getWindow().getDecorView()), e);
        }
    }

    @Test
    public void viewUrlOpensTheStoryInTheReader() throws Exception {
        String url = base + "/news/science/comet-balcony-guide";
        Activity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                () -> content(host.current()) instanceof SectionReaderFragment
                        && Views.find(host.current().getWindow().getDecorView(), NBCWebView.class) != null);
        assertEquals(url, Views.find(main.getWindow().getDecorView(), NBCWebView.class).getUrl());
        // The exact GET entry shows the story page was requested from the server.
        assertTrue(Content.server().requestLog().contains("GET /news/science/comet-balcony-guide"));
    }

    @Test
    public void sectionLinkOpensItsFrontWithItsStories() throws Exception {
        String local = "City libraries try late-night hours";   // in no other front
        Activity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/sections/local")),
                () -> content(host.current()) instanceof FrontFragment && Views.filledList(host.current()) != null
                        && Views.texts(host.current().getWindow().getDecorView()).contains(local));
        // The front is the one opened for local.
        assertEquals("local", ((FrontFragment) content(main)).getPrimarySectionId());
    }

    @Test
    public void pushWithoutUrlOpensDigestAndSettingsFlagOpensNotificationSettings() throws Exception {
        // A push-style intent that carries a title but no id or URL.
        open(new Intent().putExtra("titleNoId", "Morning news"), () -> ((FragmentActivity) host.current())
                .getSupportFragmentManager().findFragmentByTag("digestFragment") instanceof DigestFragment);

        Activity settings = host.start(new Intent(host.app, SplashActivity.class).putExtra("openToSettings", true),
                () -> host.current() instanceof SettingsActivity);
        // A default of -1 makes a missing settingType extra fail the comparison.
        assertEquals(SettingType.NOTIFICATION_SETTINGS.ordinal(), settings.getIntent().getIntExtra("settingType", -1));
    }

    @Test
    public void unknownStoryUrlOpensAsWebPage() throws Exception {
        String url = base + "/news/nowhere/no-such-story";
        Activity main = open(new Intent().putExtra("id", url), () -> content(host.current()) instanceof SimpleWebFragment);
        assertEquals(url, Views.find(content(main).getView(), NBCWebView.class).getUrl());
        // The unknown URL was first looked up through /getbyurl before it opened as a web page.
        assertTrue(Content.server().requestLog().stream().anyMatch(r -> r.startsWith("GET /getbyurl") && r.endsWith(url)));
    }
}
