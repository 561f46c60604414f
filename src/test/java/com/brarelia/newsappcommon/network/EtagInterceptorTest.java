package com.brarelia.newsappcommon.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.api.JsonFetcher;
import com.brarelia.newsappcommon.model.structures.FeedResponse;
import com.brarelia.today.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import contentservice.Content;

/** The conditional requests of the app's etag-managed client, against the content stand-in. */
@RunWith(AppRunner.class)
public class EtagInterceptorTest {

    private final JsonFetcher fetcher = D.I().getJsonFetcher();

    private JsonFetcher.ResultWithPendingEtag<FeedResponse> fetch(String url, boolean forceNetwork) {
        return fetcher.fetchJsonObject(url, FeedResponse.class, forceNetwork, null, false).toBlocking().first();
    }

    @Test
    public void onlyConfirmedEtagsAreSentAndForceNetworkSkipsThem() {
        String feeds = Content.server().baseUrl() + "/feedlist/today-android/prod/1.0";
        String supplemental = Content.server().baseUrl() + "/supplemental/google";

        // an etag not yet confirmed is not sent: full answers
        fetch(supplemental, false);
        assertEquals(1, fetch(supplemental, false).getResult().getEntries().size());

        // a confirmed etag is sent: 304 -> NoNewDataException
        fetch(feeds, false).getConfirmEtag().invoke();
        assertThrows(JsonFetcher.NoNewDataException.class, () -> fetch(feeds, false));
        // FORCE_NETWORK sends no conditional header: a full answer
        assertEquals(10, fetch(feeds, true).getResult().getEntries().size());
    }
}
