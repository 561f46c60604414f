package com.brarelia.newsappcommon.model.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.structures.NewsItemResponse;
import com.brarelia.newsappcommon.sql.QueryUtilsKt;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import contentservice.Content;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** History's limit, saving and unsaving, and the title search, in the running app's store. */
@RunWith(AppRunner.class)
public class LegacyModelStoreTest {

    private final AppHost host = new AppHost();
    private final LegacyModelStore store = D.I().getLegacyModelStore();

    private void started() throws Exception {
        host.launch(() -> Views.filledList(host.current()) != null);
    }

    private List<NewsItem> history() {
        return store.history().toBlocking().first();
    }

    @Test
    public void historyKeepsTheNewest25() throws Exception {
        started();
        List<NewsItemResponse.Entry> entries = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            entries.add(D.I().getObjectMapper().readValue("{\"id\":\"http://127.0.0.1/h/" + i + "\",\"url\":\"http://127.0.0.1/h/"
                    + i + "\",\"type\":\"Entry\",\"title\":\"Story " + i + "\"}", NewsItemResponse.Entry.class));
        }
        store.storeCompleteNewsItems(entries).toBlocking().first();
        for (int i = 0; i < 30; i++) {
            store.addToHistory("http://127.0.0.1/h/" + i).toBlocking().first();
            Thread.sleep(3);   // distinct read dates
        }
        List<NewsItem> history = history();
        assertEquals(25, history.size());
        assertEquals("Story 29", history.get(0).getTitle());
        assertEquals("Story 5", history.get(24).getTitle());
    }

    @Test
    public void savingTogglesAndFetchesAnItemNotStored() throws Exception {
        started();
        String stored = store.storiesForSectionid("cover").toBlocking().first().get(0).getId();
        store.setSaved(stored, true).toBlocking().first();
        assertTrue(store.isSaved(stored).toBlocking().first());
        store.setSaved(stored, false).toBlocking().first();
        assertFalse(store.isSaved(stored).toBlocking().first());
        assertTrue(store.saved().toBlocking().first().isEmpty());

        String pets = Content.server().baseUrl() + "/news/pets/shelter-cats-reading-buddies";
        boolean wasLocal = store.newsItemById(pets).toBlocking().first() != null;
        store.setSaved(pets, true).toBlocking().first();
        host.runUntil(() -> store.saved().toBlocking().first().size() == 1, 10000);
        assertEquals(pets, store.saved().toBlocking().first().get(0).getId());
        assertEquals(!wasLocal, Content.server().requestLog().stream().anyMatch(r -> r.contains("/getbyurl") && r.endsWith(pets)));
    }

    @Test
    public void titleSearchTakesQuotesAsTyped() throws Exception {
        started();
        List<NewsItem> found = store.newsItemsWithTitleString(QueryUtilsKt.sanitizeQueryForDB(" month's comet! ")).toBlocking().first();
        assertEquals(1, found.size());
        assertEquals("How to spot this month's comet from a city balcony", found.get(0).getTitle());
        assertTrue(store.newsItemsWithTitleString(QueryUtilsKt.sanitizeQueryForDB("no such title")).toBlocking().first().isEmpty());
    }
}
