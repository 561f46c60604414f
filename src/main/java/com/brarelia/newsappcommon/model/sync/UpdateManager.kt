package com.brarelia.newsappcommon.model.sync

import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.api.JsonFetcher
import com.brarelia.newsappcommon.model.api.LegacyApiManager
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.utils.ApplicationVals
import de.greenrobot.event.EventBus
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Update parts of the model from the network.
 */
class UpdateManager(
        private val apiManager: LegacyApiManager,
        private val modelStore: LegacyModelStore,
        private val appVals: ApplicationVals,
        private val appConfig: ApplicationConfiguration,
        private val eventBus: EventBus) {

    internal var preparing = false
        private set

    /**
     * Emissions move to the computation scheduler, so zip and the merge run off the fetching
     * thread.
     */
    private fun getLoadFeedsObservable(url: Observable<out String?>): Observable<JsonFetcher.ResultWithPendingEtag<List<Feed>>> {
        return apiManager
                .loadFeeds(url)
                .observeOn(Schedulers.computation())
    }

    sealed class FeedResult(val feed: Feed) {
        class Unchanged(feed: Feed) : FeedResult(feed)
        class Updated(feed: Feed, val items: Int) : FeedResult(feed)
        class Gone(feed: Feed) : FeedResult(feed)
        class Empty(feed: Feed) : FeedResult(feed)
        abstract class FeedError(feed: Feed, val exception: Throwable) : FeedResult(feed) {
            override fun toString(): String = super.toString() + "  - " + exception
        }

        class ApiError(feed: Feed, exception: JsonFetcher.ApiException) : FeedError(feed, exception)
        class IOError(feed: Feed, exception: IOException) : FeedError(feed, exception)
        class Error(feed: Feed, exception: Throwable) : FeedError(feed, exception)

        override fun toString(): String = "FeedResult ${javaClass.simpleName} - $feed"
    }

    /**
     * Concurrent because parallel feed updates remove themselves from it on different threads.
     */
    private val _updatingFeeds = Collections.newSetFromMap(ConcurrentHashMap<Feed, Boolean>())
    /**
     * A copy, so a posted event keeps the set as it was when posted.
     */
    internal val updatingFeeds: Set<Feed> get() = _updatingFeeds.toSet()

    /**
     * Every error is mapped to a FeedResult, so one failing feed never ends the merged stream of
     * the others. On termination the feed leaves the updating set.
     */
    private fun updateFeed(feed: Feed): Observable<FeedResult> =
            modelStore
                    .storiesForSectionid(feed.id, scheduler = modelStore.update_scheduler)
                    .flatMap { localStories ->
                        if (localStories.isEmpty())
                            NBCLog.d(TAG, "Feed ${feed.id} is currently empty, forcing network fetch")
                        // True when nothing is stored locally, so the fetch cannot be skipped as
                        // unchanged.
                        apiManager.loadFeedItems(feed, localStories.isEmpty())
                    }
                    .doOnSubscribe { NBCLog.d(TAG, "Download of feed $feed ${feed.getPopulatedFeedUrl(appConfig, appVals)}") }
                    .flatMap { storiesWithEtag ->
                        modelStore.replaceFeedItems(feed, storiesWithEtag.result)
                                .map { FeedResult.Updated(feed, it.size) }
                                .cast(FeedResult::class.java)
                                .map { // Finally update the etag once we're done
                                    // Same rule as for feeds: the etag is confirmed only after the
                                    // items were stored.
                                    storiesWithEtag.confirmEtag()
                                    it
                                }
                    }
                    .onErrorReturn { ex: Throwable ->
                        when (ex) {
                            is JsonFetcher.EmptyResponseException -> FeedResult.Empty(feed)
                            is JsonFetcher.NoNewDataException -> FeedResult.Unchanged(feed)
                            is JsonFetcher.ApiException -> FeedResult.ApiError(feed, ex)
                            is IOException -> FeedResult.IOError(feed, ex)
                            else -> {
                                // Only unexpected errors are reported; the known exception types
                                // above map to their own results.
                                D.I().crashManager
                                        .reportNonfatal(ex, "UpdateManager:updateFeed " + feed.id)
                                FeedResult.Error(feed, ex)
                            }
                        }
                    }
                    .doOnCompleted { NBCLog.d(TAG, "Completed update of $feed") }
                    .doOnTerminate { _updatingFeeds.remove(feed) }

    /**
     * Execute a load request from the network.
     *
     * This includes section feeds and stories.
     *
     * topPrioritySection is indicated id of a feed that should be loaded first and updated before
     * lower priority feeds. If that section ID is empty, then all sections will load
     * at an equal time.
     *
     * onlyTopPriority indicates whether the update should exclude all lower priority feed except top priority one.
     */
    fun updateFeeds(background: Boolean, topPrioritySection: String, onlyTopPriority: Boolean): Observable<FeedResult> {
        NBCLog.i(TAG, "Start updating feeds: background:$background, topPrioritySection:$topPrioritySection, onlyTopPriority:$onlyTopPriority")

        // Runs when this is called, not on subscribe. Subscribers first see preparing with an
        // empty set.
        _updatingFeeds.clear()
        preparing = true
        eventBus.postSticky(FeedsService.Event.OnUpdatingSetChanged(updatingFeeds, preparing))

        return Observable
                .zip(
                        getLoadFeedsObservable(appConfig.getFeedConfigEndpoint(appVals.appIdentity, appVals.appPlatformIdentity))
                                .onErrorResumeNext { t: Throwable ->
                                    if (t is JsonFetcher.NoNewDataException) {
                                        // An unchanged config is not reported. Either way the
                                        // locally stored feeds stand in, with a no-op etag
                                        // confirmation.
                                        NBCLog.i(TAG, "No change to feed config")
                                    } else {
                                        D.I().crashManager
                                                .reportNonfatal(t, "UpdateManager:updateFeeds")
                                    }

                                    // If there is no network connection, we can still move on with locally known feeds.
                                    modelStore.feeds().map { JsonFetcher.ResultWithPendingEtag(it, {}) }
                                },
                        getLoadFeedsObservable(appConfig.supplementalFeedConfigEndpoint)
                                .onErrorResumeNext { t: Throwable ->
                                    D.I().crashManager
                                            .reportNonfatal(t, "UpdateManager:updateFeeds")

                                    // Supplemental feeds may fail but we still move on.
                                    Observable.just(JsonFetcher.ResultWithPendingEtag(emptyList(), {}))
                                },
                        { feedsWithEtags, supplementsWithEtags ->
                            // And then integrate those into the original list.
                            val mergedFeeds = feedsWithEtags.result.toMutableList()
                            supplementsWithEtags.result.forEach { sectionSupplement ->
                                val withoutSupplement = mergedFeeds.filter { it.id != sectionSupplement.id }
                                mergedFeeds.clear()
                                mergedFeeds.addAll(withoutSupplement)
                                // Inserts the supplement at index feedOrder once any feed with the
                                // same id is removed. feedOrder is kept between 0 and the list
                                // size at that point. For example, [a, b, c] with a
                                // supplement b' at feedOrder 0 becomes [a, c], then [b', a, c].
                                mergedFeeds.add(sectionSupplement.feedOrder.coerceIn(0, mergedFeeds.size), sectionSupplement)
                            }

                            // Only the main config's pending etag is carried forward; the
                            // supplemental result's confirmation is not called here.
                            JsonFetcher.ResultWithPendingEtag(mergedFeeds, feedsWithEtags.confirmEtag)
                        }
                )
                .flatMap { result ->

                    NBCLog.i(TAG, "Replacing ${result.result.size} new feeds on thread ${Thread.currentThread()}")

                    modelStore
                            .replaceFeeds(result.result)
                            .map {
                                // The etag is confirmed only after the store accepted the feeds,
                                // so a failed replace leaves it unconfirmed and the next fetch
                                // returns the data again.
                                result.confirmEtag()
                                it
                            }

                }
                .flatMap { feeds ->


                    // See if we have a top priority feed
                    var topPriorityFeed: Feed? = null


                    if (topPrioritySection.isNotEmpty()) {
                        NBCLog.d(TAG, "Filtering  ${feeds.size} for top priority:$topPrioritySection")

                        topPriorityFeed = feeds.find { it.id == topPrioritySection }
                    }

                    // Only the top priority feed is updated if requested; in the background only feeds with a priority below 2
                    val feedsToUpdate = when {
                        // With onlyTopPriority set, nothing is updated if no feed matches
                        // topPrioritySection.
                        onlyTopPriority -> emptyList()
                        else -> mutableListOf<Feed>().apply {
                            // In the background only priorities 0 and 1 qualify. The top priority
                            // feed is skipped here so it is not updated twice.
                            feeds.forEach { if ((!background || it.priority < 2) && it.id != topPrioritySection) add(it) }
                        }
                    }

                    NBCLog.d(TAG, "Exploding observable of ${feedsToUpdate.size} feeds" +
                            (if (topPriorityFeed != null) " and top priority:${topPriorityFeed.id}" else ""))

                    // The set is filled before any update is subscribed, so removals on
                    // termination always find their feed. No event is posted for this change.
                    preparing = false
                    _updatingFeeds.addAll(feedsToUpdate)
                    when {

                        // If we have a top priority feed, do that (and only that) first.
                        topPriorityFeed != null -> {
                            _updatingFeeds.add(topPriorityFeed)
                            val topObservable = updateFeed(topPriorityFeed)

                            val otherUpdates = ArrayList<Observable<FeedResult>>(feedsToUpdate.size)
                            feedsToUpdate.forEach { otherUpdates.add(updateFeed(it)) }

                            // concat subscribes to the other updates only after the top priority
                            // feed has finished.
                            Observable.concat(
                                    topObservable,
                                    Observable.merge(otherUpdates)
                            )
                        }
                        else -> {
                            // flatMap subscribes to all updates at once, so results arrive in
                            // completion order.
                            Observable
                                    .from(feedsToUpdate)
                                    .flatMap { updateFeed(it) }// Launch updates for feeds in parallel
                        }
                    }


                }
    }

    companion object {
        private val TAG = "UpdateManager"
    }
}
