// Stand-in for Twitter Kit (not served here): a tweet load answers with failure, as the service can't be reached.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

public final class TweetUtils {
    private TweetUtils() {
    }

    public static void loadTweet(long tweetId, Callback<Tweet> callback) {
        Unavailable.fail(callback, "tweet " + tweetId);
    }
}
