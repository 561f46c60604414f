package com.brarelia.newsappcommon.model.store

import android.util.Pair
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.HistoryItem
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.model.storables.SavedItem
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.rx.observable
import com.brarelia.newsappcommon.utils.SimplePriorityScheduler
import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.schedulers.Schedulers
import java.util.Date

/**
Legacy API on top of a SqlModelStore.
 */
class LegacyModelStore constructor(modelStore: SqlModelStore) {
    private val priorityManager = SimplePriorityScheduler("LegacyModelStore")

    /**
     * Utility class to perform an action on this instance. Use the result of getDangerous() to
     * get this.
     *
     * These operations are very heavy or destructive. Access through this class makes it clear
     * that you're probably about to ruin the users day.
     */
    inner class Dangerous
    {
        /**
         * Clear everything out of the database
         */
        fun reset() : Subscription = obs {
            // Only models registered through addModel are wiped here. A model created without it
            // survives a reset.
            models.forEach {
                it.delete()
            }
            playlistCollection.clear()
        }.subscribe(ReportErrorObserver("reset database"))
    }

    // Used for background cleanup. Lowest priority.
    val cleanup_scheduler: Scheduler = Schedulers.from(priorityManager.executorWithPriority(1))

    // Used for background updating of stored content.
    val update_scheduler: Scheduler = Schedulers.from(priorityManager.executorWithPriority(5))

    // Used to complete requests made from the UI. These should finish as quickly as
    // possible.
    val ui_scheduler: Scheduler = Schedulers.from(priorityManager.executorWithPriority(10))

    /**
     * Filled in declaration order by addModel. reset() and resetCaches() go through this list.
     */
    internal val models = ArrayList<Model<*>>()

    @Suppress("UNCHECKED_CAST")
    private fun <T : SqlModelStore.StorableModel> addModel(model: Model<T>) =
            model.apply {
                models.add(this)
            }

    private val feedModel: Model<Feed> = addModel(modelStore.modelOf(Feed::class.java,
            CACHE_SIZE,
            Feed.Companion.indices))

    private val newsItemModel: Model<NewsItem> = addModel(modelStore.modelOf(NewsItem::class.java,
            CACHE_SIZE,
            NewsItem.Companion.indices))

    private val newsItemContentModel: Model<NewsItemContent> = addModel(modelStore.modelOf(NewsItemContent::class.java,
            CACHE_SIZE, emptyMap()))

    private val savedItemModel: Model<SavedItem> = addModel(modelStore.modelOf(SavedItem::class.java,
            CACHE_SIZE,
            SavedItem.Companion.indices))

    private val historyItemModel: Model<HistoryItem> = addModel(modelStore.modelOf(HistoryItem::class.java,
            CACHE_SIZE,
            HistoryItem.Companion.indices))

    private val playlistCollection = newsItemModel.collection("PlaylistItem",
            feedModel, "item", "feed")

    /**
     * Run the action on the given scheduler once the database is ready.
     */
    private inline fun <T> obs(scheduler: Scheduler = ui_scheduler, crossinline action: () -> T): Observable<T> =
        registerObservable.observeOn(scheduler).map { action() }

    /**
     * Perform initial setup for the database. This includes upgrading old databases to new versions
     * and any other database setup that needs to occur before access.
     */
    private val registerObservable : Observable<Unit> = observable {
        D.I().migrationUtils.migrate(D.I().application,
                D.I().appVals.newsItemsDatabaseName)
    }.subscribeOn(ui_scheduler).replay(1).autoConnect()

    private fun dumpFeedCounts(description : String) {
        val feeds = feedModel.query(null, orderBy = feedOrder)
        Thread.yield()
        NBCLog.d("LegacyModelStore", "**** FEED COUNTS $description")
        feeds.forEach {
            val items = playlistCollection.countItemsInCollection(it.id)
            NBCLog.d("LegacyModelStore", "Feed ${it.id} has $items items")
            Thread.yield()
        }
        NBCLog.d("LegacyModelStore", "**********************")
    }

    protected fun getRegisterObservable() = registerObservable

    /**
     * Store the news items and their content directly in the database.
     */
    internal fun _storeCompleteNewsItems(items: List<NewsItemResponse.Entry>): List<Long?> {
        // The returned ids come from the news item rows only. Content is stored separately, keyed
        // by the same item id, with a null body stored as "".
        val rowIds = newsItemModel.store(items)
        val contents = items.map { item ->
            NewsItemContent(item.id, item.content ?: "",
                    item.tags, item.mediaList)
        }
        newsItemContentModel.store(contents)

        // Give other work on the thread some slack.
        Thread.yield()

        return rowIds
    }

    /**
     * Complete a series of news items asynchronously.
     */
    fun storeCompleteNewsItems(items: List<NewsItemResponse.Entry>): Observable<List<Long?>> = obs(update_scheduler) {
        _storeCompleteNewsItems(items)
    }



    fun getContent(itemId: String): Observable<NewsItemContent?> = obs(ui_scheduler) {
        newsItemContentModel.getById(itemId)
    }

    /**
     * Find the media item with the given id within the content of the host item.
     */
    fun getHostedMediaItem(hostId: String, itemId: String): Observable<NewsItem?> {
        return getContent(hostId).map { content ->
            content?.mediaList?.run {
                deepFindMediaItemById(itemId)
            }
        }
    }

    /**
     * Replace all of the items in a feed within the database.
     */
    fun replaceFeedItems(feed: Feed,
                         items: List<NewsItemResponse.Entry>): Observable<List<NewsItemResponse.Entry>> = obs(update_scheduler) {
        // newsItemsWithTitleString only matches rows stored with searchable='true'.
        items.forEach {
            it.searchable = true
        }
        // Derived info is computed from the new items before the feed row is stored, so the stored
        // feed matches what follows.
        feed.updateDerivedInfo(items)
        feedModel.store(listOf(feed))
        Thread.yield()
        // Items are stored before their playlist links, so the new links always point at stored
        // rows.
        _storeCompleteNewsItems(items)
        Thread.yield()
        // Old links are deleted before the new ones are written, so the feed's items are replaced
        // rather than appended.
        playlistCollection.delete(feed.id)
        Thread.yield()
        playlistCollection.storeItems(items, feed.id)
        items
    }

    /**
     * Find the id of the first feed that contains a given item id.
     */
    fun firstFeedIdContainingItem(itemId: String): Observable<String?> = obs(ui_scheduler) {
        playlistCollection.
                containingItem(itemId).
                firstOrNull()
    }

    /**
     * Replace the set of feeds in this modelStore.
     */
    fun replaceFeeds(newFeeds: List<Feed>): Observable<List<Feed>> = obs(update_scheduler) {
        newFeeds.forEachIndexed { index, feed ->
            val fromDb = feedModel.getById(feed.id)
            // Keeps the derived info of the stored copy, which the incoming feed would otherwise
            // overwrite.
            fromDb?.run { feed.copyDerivedInfo(this) }
            // The list position becomes the sort key used by every feedOrder query.
            feed.feedOrder = index
            Thread.yield()
        }
        // One placeholder per feed, e.g. three feeds give "id not in (?,?,?)". An empty list gives
        // "id not in ()", which SQLite accepts and which matches every feed.
        feedModel.delete("id not in (${newFeeds.
                joinToString(",", transform = { "?" })})",
                newFeeds.map { it.id })
        Thread.yield()
        feedModel.store(newFeeds)
        Thread.yield()
        newFeeds
    }

    /**
     * CAST gives numeric ordering even if the column holds text, e.g. 9 sorts before 10, whereas
     * as text "10" comes before "9".
     */
    private val feedOrder = "CAST(feedOrder AS INTEGER)"
    private val priorityFeedOrder = "CAST(priority AS INTEGER), CAST(feedOrder AS INTEGER)"
    private val readDateDesc = "CAST(readDate AS INTEGER) DESC"
    private val saveDateDesc = "CAST(saveDate AS INTEGER) DESC"

    fun feeds(): Observable<List<Feed>> = obs(update_scheduler) {
        feedModel.query(null, orderBy = feedOrder)
    }

     /**
      * Only the first non-null related id is used. E.g. feeds A(related=C), B, C give A and B.
      * With no related ids the list is returned unchanged.
      */
     fun filterOutRelated(list: List<Feed>) =
            list.asSequence().map { it.related }.firstOrNull { it != null } ?.let { relatedId ->
                list.filter { it.id != relatedId }
            } ?: list

    private fun logCleanup(what: String, cleaner: () -> Int) {
        val start = System.currentTimeMillis()
        NBCLog.d("LegacyModelStore", "Cleaned ${cleaner()} $what")
        NBCLog.d("LegacyModelStore", "Clean $what took ${System.currentTimeMillis() - start}ms")
    }

    private val dangerous = Dangerous()

    /**
     * Get an utility for doing important and possibly destructive things to this instance.
     */
    fun getDangerous() : Dangerous = dangerous

    fun cleanup(): Observable<Unit> = obs(cleanup_scheduler) {
        dumpFeedCounts("BEFORE CLEANUP")
        val start = System.currentTimeMillis()
        // Orphaned playlist links go first, so news items referenced only by them no longer count
        // as referenced in the next step.
        logCleanup("playlistItems") {
            playlistCollection.cleanupOrphans()
        }
        Thread.yield()
        // A news item is kept if any saved item, history item or playlist link still refers to it.
        logCleanup("newsItems") {
            newsItemModel.clearUnreferencedItems(SqlModelStore.CleanupDependency(savedItemModel),
                    SqlModelStore.CleanupDependency(historyItemModel),
                    SqlModelStore.CleanupDependency(playlistCollection))
        }
        Thread.yield()
        // Runs again now that news items have been removed.
        logCleanup("mediaListItems") {
            playlistCollection.cleanupOrphans()
        }
        Thread.yield()
        // Content goes last, once its news items are gone.
        logCleanup("newsItemContent") {
            newsItemContentModel.clearUnreferencedItems(SqlModelStore.CleanupDependency(newsItemModel))
        }
        NBCLog.d("NBCModelstore", "Total cleanup time: ${System.currentTimeMillis() - start}ms")
        dumpFeedCounts("AFTER CLEANUP")
    }

    fun clearFeed(feed: Feed) = obs(cleanup_scheduler) {
        playlistCollection.delete(feed.id)
    }

    /**
     * Search the list and, level by level, the media lists nested in it for the item matching a
     * given id.
     */
    fun List<NewsItemResponse.Entry>.deepFindMediaItemById(itemId: String): NewsItemResponse.Entry? {
        // Ends the recursion once a level has no nested media left.
        if (isEmpty()) {
            return null
        }
        // Searches level by level, so a match at a shallower level wins over a deeper one.
        return firstOrNull { itemId == it.id } ?:
                flatMap { it.mediaList ?: listOf() }.deepFindMediaItemById(itemId)
    }

    private fun storiesForFeed(id: String?, limit: Int? = null,
                               excludingTypes: Set<NewsItem.Type> = emptySet()): List<NewsItem> {
        // The limit is applied by the query before excluded types are filtered out, so the result
        // can be shorter than the limit.
        return playlistCollection.query(id,
                limit = limit?.toString()).filter {
            !excludingTypes.contains(it.type)}
    }

    /**
     * Get the highest priority feed, or null when no feed is stored.
     */
    open fun firstHighestFeedPriority(): Observable<Feed?> = obs(ui_scheduler) {
        feedModel.first(orderBy = priorityFeedOrder)
    }

    open fun isSaved(itemId: String): Observable<Boolean> = obs(ui_scheduler) {
        savedItemModel.getById(itemId) != null
    }

    /**
     * Add the identified news item to the history list.
     */
     open fun addToHistory(id: String): Observable<Long?> = obs(ui_scheduler) {
        val item = HistoryItem(id, Date())
        // The fetch is started and not waited for. The history row is stored even if the item is
        // not local yet.
        D.I().legacyApiManager.getNewsItemIfNotLocal(id).
                subscribe(ReportErrorObserver("addToHistory"))
        val deletionCount = historyItemModel.removeOlder("readDate",
                HISTORY_LIMIT)
        if (deletionCount > 0) {
            NBCLog.d("LegacyModelStore", "Deleted $deletionCount old history items")
        }
        historyItemModel.store(listOf(item)).firstOrNull()
    }

    private inline fun <T>
        /**
         * Ids with no stored news item are dropped, so saved and history lists can be shorter than
         * their id lists.
         */
        mapToItems(items: List<T>, idMapper: (item: T) -> String): List<NewsItem> =
        items.map { newsItemModel.getById(idMapper(it)) }.filterNotNull()

    /**
     * Get the list of saved articles.
     */
    open fun saved(): Observable<List<NewsItem>> = obs(ui_scheduler) {
        mapToItems(savedItems()) { it.id }
    }

    /**
     * Set whether an article is saved or not.
     */
    fun setSaved(id: String, saved: Boolean): Observable<Unit> =
            obs(ui_scheduler) {
        if (saved) {
            D.I().legacyApiManager.getNewsItemIfNotLocal(id).
                    subscribe(ReportErrorObserver("setSaved"))
            savedItemModel.store(listOf(SavedItem(id, Date())))
        } else {
            savedItemModel.deleteById(id)
        }
    }

    /**
     * Delete the history.
     */
    fun deleteHistory(): Observable<Int> = obs(ui_scheduler) {
        historyItemModel.delete()
    }

    /**
     * Get the first feed matching the given bannerKey, or null when none matches.
     */
    fun firstFeedByBannerKey(sitePath: String): Observable<Feed?> = obs(ui_scheduler) {
        feedModel.first("bannerKey=?", listOf(sitePath), feedOrder)
    }

    /**
     * Get the stories of a section, with the given item put first if the section doesn't
     * contain it.
     */
    @JvmOverloads
    open fun storiesForSectionIdIncludingStory(sectionId: String, itemId: String,
                                               excludedTypes: Set<NewsItem.Type> = emptySet()):
            Observable<List<NewsItem>> =
        storiesForSectionid(sectionId, excludedTypes).
                flatMap { collection ->
                    if (collection.any { it.id == itemId }) {
                        // The story is already in the section, so the order is left untouched.
                        Observable.just(collection)
                    } else {
                        // If the story is not stored either, the stream ends with an error instead
                        // of emitting a list.
                        newsItemById(itemId).
                        map { item ->
                            item?.run { arrayListOf(item).apply { addAll(collection) } }
                                    ?: throw RuntimeException("Story not found")
                        }
                    }
                }

    fun feedsByGroup(group: String): Observable<List<Feed>> = obs(ui_scheduler) {
        feedModel.query("`group`=?", listOf(group), feedOrder)
    }

    open fun groupCollections(group: String, removeRelated: Boolean = false,
                              initialStoriesLimit: Int?): Observable<List<FeedCollection>> =
            feedsByGroup(group).map {
                if (removeRelated) {
                    filterOutRelated(it)
                } else {
                    it
                }
            }.flatMap {
                // concatMap keeps the playlists in the same order as the feeds.
                Observable.from(it)
            }.concatMap { feed ->
                playlistWithItemsForFeed(feed, initialStoriesLimit)
            }.toList()

    open fun feedsByPlaylistType(playlistType: Feed.PlaylistType): Observable<List<Feed>> = obs(ui_scheduler) {
        feedModel.query("_playlistTypeRaw=?", listOf(playlistType), feedOrder)
    }

    fun feedsByType(type: Feed.Type): Observable<List<Feed>> = obs(ui_scheduler) {
        feedModel.query("_typeRaw=?", listOf(type), feedOrder)
    }

    open fun newsItemById(id: String): Observable<NewsItem?> = obs(ui_scheduler) {
        newsItemModel.getById(id)
    }

    open fun getMediaItem(contentId: String?, itemId: String): Observable<NewsItem?> =
            if (contentId.isNullOrEmpty() || contentId == itemId) {
                newsItemById(itemId)
            } else {
                getHostedMediaItem(contentId, itemId)
            }

    open fun getPositionInFeed(itemId: String, feedId: String): Observable<StoryPosition> = obs(ui_scheduler) {
        val positionInFeed = playlistCollection.positionOfItem(itemId, feedId)
        StoryPosition(itemId, feedId, positionInFeed)
    }

    fun getPositionInFirstFeedContaining(itemId: String): Observable<StoryPosition> = firstFeedIdContainingItem(itemId).
            flatMap {
                // With no containing feed, the position is looked up under an empty feed id.
                getPositionInFeed(itemId, it ?: "")
            }

    fun feedById(feedId: String?): Observable<Feed?> = obs(ui_scheduler) {
        when {
            // A null or empty id returns null without querying.
            feedId?.isNotEmpty() == true -> feedModel.getById(feedId)
            else -> null
        }
    }

    fun feedByIdWithFallback(feedId: String?, defaultFeedId: String?): Observable<Feed?> =
            feedById(feedId).flatMap {
                if (it != null) {
                    Observable.just(it)
                } else {
                    feedById(defaultFeedId)
                }
            }

    /**
     * Return the playlist collection for the given feed including as many items as can be stored
     * in the desired number of items. If number of items isn't supplied then all items will be
     * included.
     */
    fun playlistWithItemsForFeed(feed: Feed, limit: Int? = null): Observable<FeedCollection> =
            obs(ui_scheduler) {
        // A null limit returns every item in the feed.
        FeedCollection(feed, storiesForFeed(feed.id, limit))
    }

    /* Static fields */
    companion object {
        const val HISTORY_LIMIT = 25
        /**
         * Shared by all five models.
         */
        private val CACHE_SIZE = 1232896
    }

    /**
     * Held in memory only. It is never written to the database, and reset() and resetCaches()
     * leave it as it is.
     */
    private var cachedSearchResults : List<NewsItem> = listOf()

    private fun savedItems(): List<SavedItem> {
        return savedItemModel.query(null, orderBy = saveDateDesc)
    }

    private fun historyItems(): List<HistoryItem> {
        // The newest HISTORY_LIMIT entries by read date, e.g. with 30 rows only the 25 most recent
        // are read.
        return historyItemModel.query(null, orderBy = readDateDesc, limit = HISTORY_LIMIT.toString())
    }

    /**
     * Get the list of recently viewed articles.
     */
    open fun history(): Observable<List<NewsItem>> = obs(ui_scheduler) {
        mapToItems(historyItems()) { it.id }
    }

    /**
     * Find an item by its exact title string. Beware, this is based on a fuzzy 'like' search
     * so you might not always get the single item you are looking for depending on what you
     * asked for.
     */
    open fun newsItemsWithTitleString(query: String) = obs(ui_scheduler) {
        // The query is wrapped in % on both sides, so % or _ typed by the user act as wildcards
        // too.
        newsItemModel.query("title like ? AND searchable='true'", listOf("%$query%"))
    }

    /**
     * Get the stories for a section id. The ids XXXhistory, XXXsearch and XXXsaved return the
     * history, the cached search results and the saved items.
     */
    @JvmOverloads
    open fun storiesForSectionid(sectionId: String, excludedTypes: Set<NewsItem.Type> = emptySet(),
                                 scheduler: Scheduler = ui_scheduler): Observable<List<NewsItem>> =
            when (sectionId) {
                "XXXhistory" -> history()
                "XXXsearch" -> Observable.just(cachedSearchResults)
                "XXXsaved" -> saved()
                else -> obs(scheduler) {
                    storiesForFeed(sectionId, null, excludedTypes)
                }
            }

    /**
     * Get the feed, if it exists, together with the stories for the given section id.
     */
    @JvmOverloads
    fun storiesForSectionidWithFeedIfExists(sectionId: String,
                                            excludedTypes: Set<NewsItem.Type> = emptySet(),
                                            scheduler: Scheduler = ui_scheduler): Observable<Pair<Feed?, List<NewsItem>>> {
        // For the special section ids, or any id with no feed, the first element of the pair is
        // null.
        val feedById = feedById(sectionId)
        val storiesForSectionid = storiesForSectionid(sectionId, excludedTypes, scheduler)
        return Observable.zip(feedById, storiesForSectionid, { a, b -> Pair(a, b) })
    }

    fun getCachedSearchResults(): List<NewsItem> = cachedSearchResults

    fun setCachedSearchResults(cachedSearchResults: List<NewsItem>) {
        this.cachedSearchResults = cachedSearchResults
    }

    fun resetCaches() {
        // Clears only the in-memory caches. Stored rows are untouched.
        models.forEach {
            it.clearCache()
        }
    }

    fun getGroupNames(): Observable<List<String>> = obs(ui_scheduler) {
        val feeds = feedModel.query(null, orderBy = feedOrder)
        // A feed with no group counts as "". distinct() keeps the first occurrence, so names
        // follow feedOrder.
        feeds.map { it.group ?: "" }.distinct()
    }
}
