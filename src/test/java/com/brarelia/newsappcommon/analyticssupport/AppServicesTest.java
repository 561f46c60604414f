package com.brarelia.newsappcommon.analyticssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;


/** The app's services from the start: analytics, consent, ad id, crash manager, migration, card widgets. */
@RunWith(AppRunner.class)
public class AppServicesTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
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
    public void migrationCopiesOldFavouritesAndHistory() throws Exception {
        List<NewsItem> cover = D.I().getLegacyModelStore().storiesForSectionid("cover").toBlocking().first();
        String dbName = D.I().getAppVals().getNewsItemsDatabaseName();
        File oldDb = host.app.getDatabasePath(dbName);
        oldDb.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(oldDb, null);
        old.execSQL("CREATE TABLE Favourites (EntityId INTEGER, OriginalId TEXT)");
        old.execSQL("CREATE TABLE History (EntityId INTEGER, ObservedState INTEGER, OriginalId TEXT)");
        ContentValues fav = new ContentValues();
        fav.put("EntityId", 1);
        fav.put("OriginalId", cover.get(1).getId());
        old.insert("Favourites", null, fav);
        ContentValues seen = new ContentValues();
        seen.put("EntityId", 2);
        seen.put("ObservedState", 1_600_000_000);
        seen.put("OriginalId", cover.get(2).getId());
        old.insert("History", null, seen);
        old.close();

        D.I().getMigrationUtils().migrate(host.app, dbName);
        host.runUntil(() -> !oldDb.exists(), 10000);
        List<NewsItem> saved = D.I().getLegacyModelStore().saved().toBlocking().first();
        List<NewsItem> history = D.I().getLegacyModelStore().history().toBlocking().first();
        assertEquals(1, saved.size());
        assertEquals(cover.get(1).getId(), saved.get(0).getId());
        assertEquals(cover.get(2).getId(), history.get(0).getId());
    }
}
