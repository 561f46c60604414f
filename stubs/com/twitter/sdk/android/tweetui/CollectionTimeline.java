// Stand-in for Twitter Kit (not served here): a collection timeline whose pages answer with failure, as the service can't be reached.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

public class CollectionTimeline {
    final long collectionId;
    final int maxItemsPerRequest;

    CollectionTimeline(long collectionId, int maxItemsPerRequest) {
        this.collectionId = collectionId;
        this.maxItemsPerRequest = maxItemsPerRequest;
    }

    /** Asks for the page after {@code maxPosition} (null: the first page). */
    public void next(Long maxPosition, Callback<TimelineResult<Tweet>> callback) {
        Unavailable.fail(callback, "collection " + collectionId);
    }

    public static class Builder {
        private long collectionId;
        private int maxItemsPerRequest;

        public Builder() {
        }

        public Builder id(long collectionId) {
            this.collectionId = collectionId;
            return this;
        }

        public Builder maxItemsPerRequest(int maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public CollectionTimeline build() {
            return new CollectionTimeline(collectionId, maxItemsPerRequest);
        }
    }
}
