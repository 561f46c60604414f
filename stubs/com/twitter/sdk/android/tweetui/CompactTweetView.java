// Stand-in for Twitter Kit (not served here): the compact tweet view, a plain view that holds its tweet.
package com.twitter.sdk.android.tweetui;

import android.content.Context;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends TweetView {
    public CompactTweetView(Context context, Tweet tweet) {
        super(context, tweet);
    }
}
