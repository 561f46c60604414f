// Stand-in for Twitter Kit (not served here): a plain view that holds its tweet and draws nothing.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.FrameLayout;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends FrameLayout {
    private Tweet tweet;

    public TweetView(Context context, Tweet tweet) {
        super(context);
        this.tweet = tweet;
    }

    public Tweet getTweet() {
        return tweet;
    }

    public void setTweet(Tweet tweet) {
        this.tweet = tweet;
    }
}
