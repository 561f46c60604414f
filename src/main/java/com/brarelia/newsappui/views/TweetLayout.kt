/*
 * Shows one tweet, fetched by id through the Twitter SDK, in a child view that is created lazily.
 * Setting tweetId starts an asynchronous load. On success, the callback drops the result if its id
 * is no longer the latest one requested. Otherwise it creates the TweetView on the first accepted
 * result and afterwards only swaps that view's tweet. A failure that carries an exception is
 * reported as nonfatal, and the shown tweet stays as it was.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappui.injection.D
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.TweetUtils
import com.twitter.sdk.android.tweetui.TweetView

class TweetLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var tweetView: TweetView? = null

    private var crashManager: CrashManager = D.I().crashManager

    private var latestRequestedTweetId: Long? = null


    var tweetId: Long = 0L
        set(value) {
            latestRequestedTweetId = value
            TweetUtils.loadTweet(value, object : Callback<Tweet>() {
                override fun failure(e: TwitterException?) {
                    e?.let {
                        crashManager.reportNonfatal(e, "TweetComponent:loadTweet")
                    }
                }

                override fun success(result: Result<Tweet?>?) {
                    // Each callback captures its own value. If ids 1 and then 2 are set and tweet
                    // 1 arrives last, 1 != 2, so the stale tweet is ignored.
                    if (latestRequestedTweetId != value) return
                    if (tweetView == null) {
                        tweetView = TweetView(context, result?.data)
                        addView(tweetView)
                        return
                    }
                    tweetView!!.tweet = result?.data
                }
            })
        }
}
