/*
 * Base class for section fragments whose items are feeds, not stories. Each feed is wrapped as a
 * single-feed collection and rendered with feed_fragment. Tapping a cell navigates to the feed's
 * front and then tracks the tap. Display tracking reports the tab name rather than a page.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappcommon.rx.LogAndReturnNull
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.adapters.component.feedComponentItem

import rx.Observable

abstract class BaseFeedFragment : SectionFragment() {
    override fun createItem(feedCollection: FeedCollection, layout: Int): ComponentItem {
        // The click opens the front first, then looks up the feed asynchronously for analytics. A
        // lookup error is logged and yields null instead of crashing, so the event is tracked with
        // a null id.
        return feedComponentItem(feedCollection.feed, layout, {
            val feedId = feedCollection.feed.id
            nbcActivity.showFrontOrMultiFront(feedId, null)
            modelStore.feedById(feedId)
                .onErrorReturn(LogAndReturnNull("baseFeedFragment:sectionCell:$feedId"))
                .subscribe { feed -> eventTracker.trackEventSectionCell(feed?.id) }
        })
    }

    override fun getFeedCollection(feed: Feed): Observable<FeedCollection> {
        // No network or store lookup happens here; the collection is emitted synchronously from
        // the given feed.
        return Observable.just(FeedCollection(feed))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.feed_fragment, container, false)
    }

    override fun trackDisplayEvent() {
        eventTracker.trackPageTab(tabTrackingName)
    }
}
