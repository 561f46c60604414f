/*
 * Binds a tweet id into a TweetLayout on each bind, so a recycled layout receives this row's
 * tweet.
 */
package com.brarelia.newsappui.adapters.component

import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.TweetLayout

class TweetComponent(
    viewId: Int = R.id.tweet_layout,
    private val tweetId: Long
) : Component<TweetLayout>(viewId, TweetLayout::class.java) {

    override fun onBind(view: TweetLayout) {
        view.tweetId = tweetId
    }
}
