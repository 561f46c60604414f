/*
 * Launches the app under AppRunner to a filled main list, then checks each service it starts by
 * what it leaves behind: messages under a tag in Robolectric's ShadowLog, request bodies and paths
 * recorded by Content.server(), and the shadowed WebView's client and evaluated script. ShadowLog
 * is not cleared in start, so the first test can see the launch messages. Consent changes are made
 * by writing the IAB preference directly and waiting for comScore's response in the log. The Glide
 * test checks the loader order and the AIMS path an NBCImageView requests.
 */
package com.brarelia.newsappcommon.analyticssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.image.AIMSUrlLoaderKt;
import com.brarelia.newsappcommon.image.NBCImageView;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.views.NBCViewPager;
import com.brarelia.newsappui.web.NBCWebView;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import contentservice.Content;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;


/** The app's services from the start: analytics, consent, ad id, crash manager, images. */
@RunWith(AppRunner.class)
public class AppServicesTest {

    /**
     * Created in start, so each test launches its own app host.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        Views.digestAutoLaunchOff();
        host.launch(() -> Views.filledList(host.current()) != null);
    }

    /**
     * The messages under one tag, in the order they were logged.
     */
    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static boolean logged(String tag, String part) {
        return log(tag).stream().anyMatch(m -> m.contains(part));
    }

    @Test
    public void servicesStartAndLaunchFansOutToAnalytics() throws Exception {
        assertTrue(logged("comScore", "start app=Today"));
        assertTrue(logged("GA", "App Launch"));
        assertTrue(logged("Heartbeat", "nielsenConfigure"));
        assertTrue(logged("Moat", "start"));
        assertTrue(logged("Crashlytics", "setCrashlyticsCollectionEnabled true"));
        // An empty part matches any message, so this only proves that something was logged under
        // AdIdHelper.
        assertTrue(logged("AdIdHelper", ""));   // asked Play services: unavailable here
        // the consent manager started, and its (empty) CCPA state reached comScore
        assertTrue(logged("OneTrust", "startSDK"));
        // The consent state reaches comScore asynchronously, so this waits rather than asserting
        // at once.
        host.runUntil(() -> logged("comScore", "cs_ucfr=0"), 20000);
    }

    @Test
    public void consentStringUpdatesReachComScore() throws Exception {
        host.runUntil(() -> logged("comScore", "cs_ucfr=0"), 20000);
        // Cleared only after the initial cs_ucfr=0 line, so every match below comes from the
        // preference edits.
        ShadowLog.clear();
        // OneTrust saves the IAB string: opted in ("1YNN") clears the label, opted out sets "0"
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("IABGPP_6_String", "1YNN").commit();
        host.runUntil(() -> logged("comScore", "cs_ucfr="), 5000);
        // endsWith is needed because "cs_ucfr=" is also a substring of "cs_ucfr=0"; together with
        // the next line this shows the label was cleared, not set.
        assertTrue(log("comScore").stream().anyMatch(m -> m.endsWith("cs_ucfr=")));
        assertFalse(logged("comScore", "cs_ucfr=0"));
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("IABGPP_6_String", "1YYN").commit();
        // The log was not cleared after the opt-in, so only a line containing the 0 can end this
        // wait.
        host.runUntil(() -> logged("comScore", "cs_ucfr=0"), 5000);
        assertTrue(logged("comScore", "notifyHiddenEvent"));
    }

    @Test
    public void storyPageFinishPostsInsightsIndexesTheViewAndSendsConsent() throws Exception {
        Activity main = host.current();
        RecyclerView list = Views.filledList(main);
        // Clicks the first child that is not itself a nested RecyclerView, and stops after that
        // one click so only one story opens.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!(list.getChildAt(i) instanceof RecyclerView)) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        // Polls until the decor view holds a pager with a WebView whose URL is set, meaning the
        // story page was created.
        host.runUntil(() -> {
            NBCViewPager pager = Views.find(main.getWindow().getDecorView(), NBCViewPager.class);
            NBCWebView w = pager == null ? null : Views.find(pager, NBCWebView.class);
            return w != null && w.getUrl() != null;
        }, 20000);
        NBCWebView web = Views.find(Views.find(main.getWindow().getDecorView(), NBCViewPager.class), NBCWebView.class);
        String url = web.getUrl();
        // the WebView's part (no page loads here): the page starts and finishes
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The last script run on the page is the consent injection, so it follows every other
        // script evaluated during the finish.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:window.OTExternalConsent"));
        // Waits for two bodies, one storyLoaded and one iam; each is then matched by its leading
        // event field.
        host.runUntil(() -> Content.server().insightsBodies().size() >= 2, 10000);
        List<String> posted = Content.server().insightsBodies();
        assertTrue(posted.stream().anyMatch(b -> b.startsWith("{\"e\":\"storyLoaded\"") && b.contains("\"res\":\"" + url + "\"")));
        assertTrue(posted.stream().anyMatch(b -> b.startsWith("{\"e\":\"iam\"") && b.contains("\"app\":\"today\"")));
        assertTrue(logged("AppIndex", "start Action{http://schema.org/ViewAction, "));
        // The indexed view pairs the web URL with an android-app URI built from the installed
        // package name.
        assertTrue(logged("AppIndex", url + ", android-app://" + host.app.getPackageName() + "/http/"));
    }

    @Test
    public void glideLoadsOverOkHttpAndAnImageViewsOwnAimsSizeWins() throws Exception {
        // the generated module applied GlideConfiguration and the OkHttp library module
        assertTrue(Glide.get(host.app).getRegistry().getModelLoaders(new GlideUrl("http://h/i/a.png")).get(0)
                instanceof OkHttpUrlLoader);

        // an NBCImageView's own aims size and mode win over the view's size
        NBCImageView sized = new NBCImageView(host.current(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aimsWidth, "120px").addAttribute(R.attr.aimsHeight, "80px")
                .addAttribute(R.attr.aimsMode, "center_crop").build());
        // Without the view's own aims attributes, these 300 by 300 params would set the requested
        // size.
        sized.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        AIMSUrlLoaderKt.glideAIMSRequest(sized, Content.server().baseUrl() + "/i/people/marisol-ortega.png").into(sized);
        // Trace: /i/ becomes /j/ and the block 120;80;7;70;2 goes before .png; it carries the
        // view's 120 by 80 aims size, and the final 2 is center_crop, as in AIMSUrlTest, where the
        // default mode gives 5.
        host.runUntil(() -> Content.server().requestLog().contains("GET /j/people/marisol-ortega.120;80;7;70;2.png"), 10000);
    }
}
