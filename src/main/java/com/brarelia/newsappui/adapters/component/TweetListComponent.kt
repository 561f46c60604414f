package com.brarelia.newsappui.adapters.component

import android.view.ViewGroup
import android.widget.LinearLayout
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.CollectionTimeline
import com.twitter.sdk.android.tweetui.CompactTweetView
import com.twitter.sdk.android.tweetui.TimelineResult
import com.twitter.sdk.android.tweetui.TwitterListTimeline

/**
 * Tweet List Component, binds a [NewsItem.Properties] to the view
 */
class TweetListComponent(
        id: Int = R.id.tweet_list_layout,
        private val properties: NewsItem.Properties
) : Component<LinearLayout>(id, LinearLayout::class.java) {

    private val crashManager = D.I().crashManager

    // limit to 3 tweets per request
    private val maxListItems = 3

    override fun onBind(view: LinearLayout) {
        // The view can be reused, and success only appends, so tweets from an earlier bind are
        // cleared first.
        view.removeAllViews()
        val callback = object : Callback<TimelineResult<Tweet>>() {
            override fun success(result: Result<TimelineResult<Tweet>>?) {
                // The view was unbound or bound again since this request started.
                if (view.getTag(R.id.tweet_list_layout) !== this) return
                result?.data?.items?.forEach {
                    val tweetView = CompactTweetView(view.context, it)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Every tweet, the last one included, gets the same bottom margin. The
                    // dimension is truncated to whole pixels.
                    layoutParams.bottomMargin = view.resources.getDimension(R.dimen.cover_card_item_margin).toInt()
                    tweetView.layoutParams = layoutParams
                    view.addView(tweetView)
                }
            }

            override fun failure(e: TwitterException?) {
                // In case of a failure getting the feed, report it as a non-fatal
                e?.let {
                    crashManager.reportNonfatal(it, "TweetListComponent:next")
                }
            }
        }

        view.setTag(R.id.tweet_list_layout, callback)

        // A null list name and an empty one both fall through to the collection path.
        if (properties.twitterListName.isNullOrEmpty()) {
            // if there is no twitter list name, then we assume there's a collection id
            val twitterCollectionId = try {
                // A missing id becomes 0L. A non-numeric id throws NumberFormatException, which is
                // reported here and also becomes 0L.
                properties.twitterCollectionId?.toLong() ?: 0L
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "TweetListComponent:onBind")
                0L
            }
            // Passing a null cursor to next asks for the first page, capped at maxListItems
            // tweets.
            CollectionTimeline.Builder()
                    .id(twitterCollectionId)
                    .maxItemsPerRequest(maxListItems)
                    .build()
                    .next(null, callback)
        } else {
            // we load the amount of tweets requested above from a list
            TwitterListTimeline.Builder()
                    .slugWithOwnerScreenName(properties.twitterListName,
                            properties.twitterScreenName)
                    .maxItemsPerRequest(maxListItems)
                    .build()
                    .next(null, callback)

        }

    }

    override fun onUnbind(view: LinearLayout) {
        super.onUnbind(view)
        // Drops the tweet views so a recycled layout does not show them under another item.
        view.setTag(R.id.tweet_list_layout, null)
        view.removeAllViews()
    }
}
