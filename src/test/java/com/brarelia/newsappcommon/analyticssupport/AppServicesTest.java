package com.brarelia.newsappcommon.analyticssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;


/** The app's services from the start: analytics, consent, ad id, crash manager, card widgets, images. */
@RunWith(AppRunner.class)
public class AppServicesTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        Views.digestAutoLaunchOff();
        host.launch(() -> Views.filledList(host.current()) != null);
    }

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
        assertTrue(logged("AdIdHelper", ""));   // asked Play services: unavailable here
        // the consent manager started, and its (empty) CCPA state reached comScore
        assertTrue(logged("OneTrust", "startSDK"));
        host.runUntil(() -> logged("comScore", "cs_ucfr=0"), 20000);
    }

    @Test
    public void consentStringUpdatesReachComScore() throws Exception {
        host.runUntil(() -> logged("comScore", "cs_ucfr=0"), 20000);
        ShadowLog.clear();
        // OneTrust saves the IAB string: opted in ("1YNN") clears the label, opted out sets "0"
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("IABGPP_6_String", "1YNN").commit();
        host.runUntil(() -> logged("comScore", "cs_ucfr="), 5000);
        assertTrue(log("comScore").stream().anyMatch(m -> m.endsWith("cs_ucfr=")));
        assertFalse(logged("comScore", "cs_ucfr=0"));
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("IABGPP_6_String", "1YYN").commit();
        host.runUntil(() -> logged("comScore", "cs_ucfr=0"), 5000);
        assertTrue(logged("comScore", "notifyHiddenEvent"));
    }

    @Test
    public void widgetCardExpandsTheDownloadedTemplate() throws Exception {
        File folder = D.I().getTemplateHelpers().getFolder();
        host.runUntil(() -> new File(folder, "widget.html").exists(), 20000);
        NewsItem card = D.I().getLegacyModelStore().storiesForSectionid("cover").toBlocking().first().stream()
                .filter(n -> n.getId().endsWith("three-things-this-morning")).findFirst().get();
        String html = D.I().getTemplateExpander().expandWidget(card, "/widget.html");
        assertTrue(html.contains("<base href=\"" + card.getUrl() + "\">"));
        assertTrue(html, html.contains("href=\"file://" + folder.getAbsolutePath() + "/css/widget.css\""));
        assertTrue(html.contains("src=\"file://" + folder.getAbsolutePath() + "/version.js\""));
        assertTrue(html.contains("class=\"mode-widget\""));
        assertTrue(html.contains("var item = {") && html.contains(card.getTitle()));
        assertFalse(html.contains("{inputcontent}") || html.contains("{render_mode}"));
    }

    @Test
    public void storyPageFinishPostsInsightsIndexesTheViewAndSendsConsent() throws Exception {
        Activity main = host.current();
        RecyclerView list = Views.filledList(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!(list.getChildAt(i) instanceof RecyclerView)) {
                list.getChildAt(i).performClick();
                break;
            }
        }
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
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:window.OTExternalConsent"));
        host.runUntil(() -> Content.server().insightsBodies().size() >= 2, 10000);
        List<String> posted = Content.server().insightsBodies();
        assertTrue(posted.stream().anyMatch(b -> b.startsWith("{\"e\":\"storyLoaded\"") && b.contains("\"res\":\"" + url + "\"")));
        assertTrue(posted.stream().anyMatch(b -> b.startsWith("{\"e\":\"iam\"") && b.contains("\"app\":\"today\"")));
        assertTrue(logged("AppIndex", "start Action{http://schema.org/ViewAction, "));
        assertTrue(logged("AppIndex", url + ", android-app://" + host.app.getPackageName() + "/http/"));
    }

    private static Bitmap bitmap(ImageView v) {
        Drawable d = v.getDrawable();
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the circle is drawn for real
    public void glideLoadsAimsSizedImagesOverOkHttpAndCirclesBylines() throws Exception {
        // the generated module applied GlideConfiguration and the OkHttp library module
        assertTrue(Glide.get(host.app).getRegistry().getModelLoaders(new GlideUrl("http://h/i/a.png")).get(0)
                instanceof OkHttpUrlLoader);
        // the byline picture on the cover's card: sized through AIMS, circle-cropped
        RecyclerView list = Views.filledList(host.current());
        list.scrollToPosition(3);
        host.runUntil(() -> {
            View card = list.getLayoutManager().findViewByPosition(3);
            ImageView author = card == null ? null : card.findViewById(com.brarelia.newsappui.R.id.author_image);
            return author != null && bitmap(author) != null;
        }, 20000);
        assertTrue(Content.server().requestLog().stream().anyMatch(r -> r.matches("GET /j/people/marisol-ortega\\.\\d+;\\d+;7;70;5\\.png")));
        Bitmap circle = bitmap(list.getLayoutManager().findViewByPosition(3).findViewById(com.brarelia.newsappui.R.id.author_image));
        assertEquals(circle.getWidth(), circle.getHeight());
        assertEquals(0, circle.getPixel(0, 0) >>> 24);
        assertEquals(0xff, circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2) >>> 24);

        // an NBCImageView's own aims size and mode win over the view's size
        NBCImageView sized = new NBCImageView(host.current(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aimsWidth, "120px").addAttribute(R.attr.aimsHeight, "80px")
                .addAttribute(R.attr.aimsMode, "center_crop").build());
        sized.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        AIMSUrlLoaderKt.glideAIMSRequest(sized, Content.server().baseUrl() + "/i/people/marisol-ortega.png").into(sized);
        host.runUntil(() -> Content.server().requestLog().contains("GET /j/people/marisol-ortega.120;80;7;70;2.png"), 10000);
    }
}
