/*
 * Fetches news items, app configuration, feed entries and feed lists as Rx observables, using
 * JsonFetcher for network JSON and LegacyModelStore for local items. A URL lookup first screens
 * the URL against configured non-story query terms and path patterns. It then resolves an
 * endpoint, fetches and stores the entries, and re-reads the item from the store. Feed and
 * feed-list loads repackage parsed responses into ResultWithPendingEtag, so the caller decides
 * when the ETag is confirmed.
 */
package com.brarelia.newsappcommon.model.api

import android.net.Uri
import android.text.TextUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.model.structures.FeedResponse
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.utils.ApplicationVals
import rx.Observable
import rx.schedulers.Schedulers

open class LegacyApiManager(
    private val appVals: ApplicationVals,
    private val appConfig: ApplicationConfiguration,
    protected val objectMapper: ObjectMapper,
    private val modelStore: LegacyModelStore,
    private val jsonFetcher: JsonFetcher
) {
    /**
     * Uses appVals.videoAssetType as the asset type.
     */
    fun getNewsItem(url: String): Observable<NewsItem?> {
        return getNewsItem(url, appVals.videoAssetType)
    }

    fun getNewsItem(url: String, assetType: String): Observable<NewsItem?> {
        val mpsServer = appConfig.mpsServer
        val uri = Uri.parse(url)
        // URLs with these query terms or path patterns are not stories
        for (query in appConfig.config.nonStoryQueryTerms) {
            // A configured term that is present, even with an empty value, ends the lookup with a
            // null emission and no network call.
            if (uri.getQueryParameter(query) != null) {
                return Observable.just(null)
            }
        }
        for (pattern in appConfig.config.nonStoryPathPatterns) {
            val path = uri.path
            if (path != null) {
                val regex = pattern.toRegex()
                if (regex.matches(path)) {
                    return Observable.just(null)
                }
            }
        }
        return appConfig.getGetByUrlEndpoint(appVals.appIdentity, appVals.appPlatformIdentity, mpsServer, assetType, url)
            .flatMap { endpointUrl ->
                jsonFetcher.fetchJsonObject(endpointUrl, NewsItemResponse::class.java, true, "getbyurl", true)
                    .flatMap { resultWithEtag ->
                        val response = resultWithEtag.result
                        // The ETag is confirmed only after storing succeeds, so a failed store
                        // leaves it unconfirmed.
                        modelStore.storeCompleteNewsItems(response.entries).map { storedItem ->
                            resultWithEtag.confirmEtag()
                            // Only the first entry's id is used. An empty entries list makes this
                            // throw, and the error reaches doOnError.
                            response.entries[0].id
                        }
                    }
                    .flatMap { newsItemId -> modelStore.newsItemById(newsItemId).map { it!! } }
                    .doOnError { e: Throwable ->
                        D.I().crashManager.reportNonfatal(e, "LegacyApiManager:getNewsItem:$url")
                    }
                    .doOnSubscribe {
                        // These logs run when the inner fetch is subscribed, after the endpoint
                        // has resolved.
                        NBCLog.d("LegacyApiManager", "don't have $url")
                        NBCLog.d("LegacyApiManager", "calling getNewsItem: $endpointUrl")
                    }
            }
    }

    /**
     * A null or empty id emits null without touching the store. Otherwise the store is checked
     * first, and the network is used only when nothing is stored.
     */
    fun getNewsItemIfNotLocal(newsItemId: String?): Observable<NewsItem?> {
        return if (newsItemId.isNullOrEmpty()) {
            Observable.just(null)
        } else
            modelStore.newsItemById(newsItemId)
                .flatMap { newsItem ->
                    if (newsItem != null) {
                        Observable.just(newsItem)
                    } else {
                        // The id is passed through as the URL for the by-URL lookup.
                        getNewsItem(newsItemId)
                    }
                }
                .cast(NewsItem::class.java)
    }

    /**
     * ETags are not allowed for this fetch, and downstream work runs on the computation scheduler.
     */
    fun loadAppConfig(): Observable<JsonFetcher.ResultWithPendingEtag<ApplicationConfiguration.Config>> {
        return jsonFetcher.fetchJsonObject(
            appConfig.getAppConfigEndpoint(appVals.appIdentity, appVals.appPlatformIdentity),
            ApplicationConfiguration.Config::class.java,
            false,
            "appconfig",
            true
        ).observeOn(Schedulers.computation())
    }

    /**
     * The fifth fetch argument is true only for priority 1 or lower. For example, priority 1 gives
     * true and priority 2 gives false.
     */
    fun loadFeedItems(feed: Feed, allowETag: Boolean = false): Observable<JsonFetcher.ResultWithPendingEtag<List<NewsItemResponse.Entry>>> {
        return jsonFetcher.fetchJsonObject(
            feed.getPopulatedFeedUrl(appConfig, appVals),
            NewsItemResponse::class.java,
            allowETag,
            feed.id,
            feed.priority <= 1
        ).map { w ->
            val response = w.result
            // This mutates the caller's feed, filling analyticsPlaylistId only while it is still
            // empty.
            if (TextUtils.isEmpty(feed.analyticsPlaylistId) && !TextUtils.isEmpty(
                    response.playListId
                )
            ) {
                feed.analyticsPlaylistId = response.playListId
            }
            // The same confirmEtag callback is carried over, so confirmation stays with the
            // caller.
            JsonFetcher.ResultWithPendingEtag(w.result.entries, w.confirmEtag)
        }
    }

    fun loadFeeds(feedUrl: Observable<out String?>): Observable<JsonFetcher.ResultWithPendingEtag<List<Feed>>> {
        return feedUrl.flatMap { url: String? ->
            if (url.isNullOrEmpty()) {
                // A missing URL emits an empty list whose confirm callback does nothing, and no
                // fetch is made.
                return@flatMap Observable.just<JsonFetcher.ResultWithPendingEtag<List<Feed>>>(
                    JsonFetcher.ResultWithPendingEtag(emptyList(), {
                        // no payload to ETAG
                    })
                )
            }
            jsonFetcher.fetchJsonObject(url, FeedResponse::class.java, false, "feedconfig", true)
                .map { w: JsonFetcher.ResultWithPendingEtag<FeedResponse> ->
                    JsonFetcher.ResultWithPendingEtag(
                        w.result.entries, w.confirmEtag
                    )
                }
        }
    }
}
