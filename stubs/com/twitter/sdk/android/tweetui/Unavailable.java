// Stand-in for Twitter Kit (not served here): answers every load as failed, since the service can't be reached.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;

final class Unavailable {
    private Unavailable() {
    }

    /** Reports the failure later on the main thread, as a network answer would arrive. */
    static void fail(final Callback<?> callback, String what) {
        final TwitterException e = new TwitterException("Twitter service unavailable: " + what);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(e);
            }
        });
    }
}
