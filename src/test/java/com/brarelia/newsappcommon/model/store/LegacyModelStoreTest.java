/*
 * Exercises the legacy model store inside the running app, with blocking reads on the store's
 * observables. Each test builds its own host, launches the app, waits for the first FeedsService
 * sync to stop itself and runs the store cleanup. Only then does it call store methods. The
 * history test adds 30 items and expects the newest 25 back. The saving test toggles a stored item
 * and saves one that may have to be fetched by URL. The migration tests write an old-format SQLite
 * file before launch and treat its deletion as the sign that migration has finished.
 */
package com.brarelia.newsappcommon.model.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.structures.NewsItemResponse;
import com.brarelia.newsappcommon.model.sync.FeedsService;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import contentservice.Content;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

/** History's limit, saving and unsaving, and the older app's data migrated at the start, in the running app's store. */
@RunWith(AppRunner.class)
public class LegacyModelStoreTest {

    private final AppHost host = new AppHost();
    private final LegacyModelStore store = D.I().getLegacyModelStore();

    /** Launched, with the first sync through and the store cleanup that follows it run. */
    private void started() throws Exception {
        // The launch waits for a filled list and for some FeedsService that has stopped itself, so
        // the first sync has finished writing before any test reads the store.
        host.launch(() -> Views.filledList(host.current()) != null
                && host.services.stream().anyMatch(s -> s instanceof FeedsService && shadowOf(s).isStoppedBySelf()));
        // Running cleanup here means each test starts from the state the post-sync cleanup leaves.
        // first() blocks until that cleanup emits.
        store.cleanup().toBlocking().first();
    }

    /** The saved list; a store that hangs fails the test instead of holding it. */
    private List<NewsItem> saved() {
        return store.saved().timeout(10, TimeUnit.SECONDS).toBlocking().first();
    }

    private List<NewsItem> history() {
        // Unlike saved(), this read has no timeout.
        return store.history().toBlocking().first();
    }

    @Test
    public void historyKeepsTheNewest25() throws Exception {
        started();
        List<NewsItemResponse.Entry> entries = new ArrayList<>();
        // Thirty entries, five over the limit the test expects, so the five oldest must be
        // dropped.
        for (int i = 0; i < 30; i++) {
            // Each entry's id and url are the same loopback URL, so addToHistory below can name
            // the item by that string.
            entries.add(D.I().getObjectMapper().readValue("{\"id\":\"http://127.0.0.1/h/" + i + "\",\"url\":\"http://127.0.0.1/h/"
                    + i + "\",\"type\":\"Entry\",\"title\":\"Story " + i + "\"}", NewsItemResponse.Entry.class));
        }
        // All 30 items go into the store in one call before any of them is added to history.
        store.storeCompleteNewsItems(entries).toBlocking().first();
        for (int i = 0; i < 30; i++) {
            store.addToHistory("http://127.0.0.1/h/" + i).toBlocking().first();
            // Without distinct read dates, the newest-first order the assertions below depend on
            // would not be fixed.
            Thread.sleep(3);   // distinct read dates
        }
        // Items were added 0 to 29, so newest first gives Story 29 at index 0 and Story 5 at index
        // 24. Stories 0 to 4 fall off.
        List<NewsItem> history = history();
        assertEquals(25, history.size());
        assertEquals("Story 29", history.get(0).getTitle());
        assertEquals("Story 5", history.get(24).getTitle());
    }

    @Test
    public void savingTogglesAndFetchesAnItemNotStored() throws Exception {
        started();
        // The first story of the cover section, stored by the first sync.
        String stored = store.storiesForSectionid("cover").toBlocking().first().get(0).getId();
        store.setSaved(stored, true).toBlocking().first();
        assertTrue(store.isSaved(stored).toBlocking().first());
        store.setSaved(stored, false).toBlocking().first();
        assertFalse(store.isSaved(stored).toBlocking().first());
        // An empty list after unsaving shows that nothing else was saved when the test began.
        assertTrue(store.saved().toBlocking().first().isEmpty());

        String pets = Content.server().baseUrl() + "/news/pets/shelter-cats-reading-buddies";
        // Records whether the item is already in the store, which decides whether a fetch by URL
        // is expected.
        boolean wasLocal = store.newsItemById(pets).toBlocking().first() != null;
        store.setSaved(pets, true).toBlocking().first();
        // Saving an item that is not stored can finish later, so this polls for up to 10 seconds
        // until exactly one item is saved.
        host.runUntil(() -> store.saved().toBlocking().first().size() == 1, 10000);
        assertEquals(pets, store.saved().toBlocking().first().get(0).getId());
        // If wasLocal is false, the log must hold a /getbyurl request ending with the URL. If
        // wasLocal is true, it must hold none.
        assertEquals(!wasLocal, Content.server().requestLog().stream().anyMatch(r -> r.contains("/getbyurl") && r.endsWith(pets)));
    }

    @Test
    public void cleanupRemovesAnUnreferencedItemThatWasLoaded() throws Exception {
        started();
        String id = "http://127.0.0.1/loose/1";
        // A single item stored outside any feed, so no feed, saved list or history refers to it.
        store.storeCompleteNewsItems(Collections.singletonList(D.I().getObjectMapper().readValue("{\"id\":\"" + id
                + "\",\"url\":\"" + id + "\",\"type\":\"Entry\",\"title\":\"Loose\"}", NewsItemResponse.Entry.class))).toBlocking().first();
        assertNotNull(store.newsItemById(id).toBlocking().first());

        store.cleanup().toBlocking().first();

        assertNull(store.newsItemById(id).toBlocking().first());
    }

    /** The older app's database, as an update from it finds it before the first launch. */
    private File oldDatabase(boolean withHistory) {
        String base = Content.server().baseUrl();
        // The file gets the same name the app uses for its news items database, so the launched
        // app finds it where its own database would be.
        File oldDb = host.app.getDatabasePath(D.I().getAppVals().getNewsItemsDatabaseName());
        // The databases folder may not exist before the first launch, so it is created here.
        oldDb.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(oldDb, null);
        // Favourites rows carry the full story URL in OriginalId. Both rows get EntityId 1.
        old.execSQL("CREATE TABLE Favourites (EntityId INTEGER, OriginalId TEXT)");
        // Two favourites. The comet story is also the one placed in History when withHistory is
        // true.
        for (String story : new String[] {"/news/health/walking-breaks-study", "/news/science/comet-balcony-guide"}) {
            ContentValues fav = new ContentValues();
            fav.put("EntityId", 1);
            fav.put("OriginalId", base + story);
            old.insert("Favourites", null, fav);
        }
        // Without history, no History table is created at all, which covers an old database that
        // lacks the table.
        if (withHistory) {
            old.execSQL("CREATE TABLE History (EntityId INTEGER, ObservedState INTEGER, OriginalId TEXT)");
            ContentValues seen = new ContentValues();
            seen.put("EntityId", 2);
            seen.put("ObservedState", 1_600_000_000);
            seen.put("OriginalId", base + "/news/science/comet-balcony-guide");
            old.insert("History", null, seen);
        }
        // Closed before launch so the app can open the file and then remove it.
        old.close();
        return oldDb;
    }

    @Test
    public void startMigratesTheOlderAppsFavouritesAndHistory() throws Exception {
        File oldDb = oldDatabase(true);
        started();
        // The old file's removal is the signal that migration has run. The test waits up to 10
        // seconds for it.
        host.runUntil(() -> !oldDb.exists(), 10000);
        // Both favourites come back as saved items.
        assertEquals(2, saved().size());
        assertEquals(1, history().size());
        // The old History row held only a URL. Getting this title shows the migrated item was
        // loaded from the server.
        assertEquals("How to spot this month's comet from a city balcony", history().get(0).getTitle());
    }

    @Test
    public void startMigratesFavouritesWhenTheOlderAppHasNoHistory() throws Exception {
        File oldDb = oldDatabase(false);
        started();
        host.runUntil(() -> !oldDb.exists(), 10000);
        assertEquals(2, saved().size());
        // A missing History table yields an empty history, while the favourites still migrate.
        assertTrue(history().isEmpty());
    }
}
