// Stand-in for Twitter Kit (not served here): a list timeline whose pages answer with failure, as the service can't be reached.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

public class TwitterListTimeline {
    final String slug;
    final String ownerScreenName;
    final int maxItemsPerRequest;

    TwitterListTimeline(String slug, String ownerScreenName, int maxItemsPerRequest) {
        this.slug = slug;
        this.ownerScreenName = ownerScreenName;
        this.maxItemsPerRequest = maxItemsPerRequest;
    }

    /** Asks for the page after {@code maxPosition} (null: the first page). */
    public void next(Long maxPosition, Callback<TimelineResult<Tweet>> callback) {
        Unavailable.fail(callback, "list " + ownerScreenName + "/" + slug);
    }

    public static class Builder {
        private String slug;
        private String ownerScreenName;
        private int maxItemsPerRequest;

        public Builder() {
        }

        public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) {
            this.slug = slug;
            this.ownerScreenName = ownerScreenName;
            return this;
        }

        public Builder maxItemsPerRequest(int maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public TwitterListTimeline build() {
            return new TwitterListTimeline(slug, ownerScreenName, maxItemsPerRequest);
        }
    }
}
