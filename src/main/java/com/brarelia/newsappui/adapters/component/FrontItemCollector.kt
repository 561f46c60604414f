/*
 * Builds the list for a front screen from three groups in a GroupedListCollector: marquee items,
 * news items, and link-out items placed after a divider item. updateForNewsItems turns each news
 * item into a ComponentItem through the subclass's Componentizer, fetching stored content first
 * when needed, then inserts ad items at configured positions and hands both lists to the group
 * collector. Ad components are cached by position, so pause, resume and destroy reach every ad
 * created. Subclasses supply the componentizer, the layouts, the ad switch and the lede and
 * placement rules.
 */
package com.brarelia.newsappui.adapters.component

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.SparseArray
import androidx.recyclerview.widget.RecyclerView
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.push.PushTagManager
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.core.Collector
import com.brarelia.newsappui.adapters.core.GroupedListCollector
import com.brarelia.newsappui.injection.D
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * A collector that groups marquee items, news items and external link items, with ads inserted among them.
 */
abstract class FrontItemCollector(private val groupCollector: GroupedListCollector<ComponentItem> = GroupedListCollector(),
                                  protected val showCards: Boolean = true) : Collector<ComponentItem> {
    protected val resources: Resources = D.I().resources
    /**
     * These indices must match the order of the addGroup calls in init.
     */
    private var MARQUEE_GROUP: Int = 0 // first one added
    private val NEWSITEM_GROUP: Int = 1 // second one added
    private val EXTERNAL_ITEMS_GROUP: Int = 2 // third - placed after the divider

    private val appConfig: ApplicationConfiguration = D.I().appConfig
    private val modelStore: LegacyModelStore = D.I().legacyModelStore
    private val pushTagManager: PushTagManager = D.I().pushTagManager
    private val context: Context = D.I().context

    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    private val prefs: SharedPreferences = D.I().sharedPreferences
    /**
     * Ad components keyed by ad position, kept across updates so each position reuses one
     * component.
     */
    private val adComponents = SparseArray<AdComponent>()

    init {
        groupCollector.addGroup(null) // marquee
        groupCollector.addGroup(null) // newsitems
        // dividerLayout is read while the base class is being constructed, so a subclass must
        // return it without relying on its own fields; a value of 0 makes ComponentItem throw.
        groupCollector.addGroup(ComponentItem(0, 0, dividerLayout)) // external items
    }

    protected abstract val componentizer: Componentizer

    protected abstract val dividerLayout: Int

    protected abstract val adsEnabled: Boolean
    protected abstract val adLayout: Int

    protected abstract fun showLede(feed: Feed?): Boolean

    /**
     * Whether news items with a link out, other than breaking ones, go to the external items group at the bottom.
     */
    protected abstract fun shouldPutExternalLinksAtBottom(feed: Feed?): Boolean

    /**
     * Does nothing unless ads are enabled, locations exist and adInfo is non-null. Positions are
     * walked in ascending order, skipping negative ones and those with no unit sizes. A position
     * up to the main list's size is inserted there; a larger one continues counting into the
     * link-out list, so with 5 main items position 7 goes to index 2 of mixedList, and only if
     * mixedList holds more than 2 items. Earlier inserts grow list, so later positions count the
     * ads already placed.
     */
    private fun insertAds(adInfo: AdInfo?, list: MutableList<ComponentItem>, mixedList: MutableList<ComponentItem>) {
        val adLocations = appConfig.config.adConfig.getAdLocations(context)
        if (adsEnabled && adLocations.isNotEmpty() && adInfo != null) {
            for (position in adLocations.keys.sorted()) {
                if (position < 0) continue
                if (adInfo.getAdUnitSizes(adLocations[position]!!).isEmpty()) continue

                // A new AdComponent is built only the first time a position is seen.
                var adComponent = adComponents.get(position)
                if (adComponent == null) {
                    adComponent = AdComponent(adLocations[position]!!, adInfo, R.id.inline_ad_view_container)
                }
                // The position serves as both id and sort order; the header shows the location and
                // ad unit id only in debug mode, otherwise it is empty and hidden.
                val adItem =
                        ComponentItem(position.toLong(), position.toLong(), adLayout,
                                listOf(
                                        adComponent,
                                        TextComponent(if (D.I().isDebugMode) adLocations[position]!! + " - " + adInfo.getAdUnitId(appConfig.useTestAds) else "",
                                                hideIfEmpty = true, viewId = R.id.inline_ad_view_header)
                                ))
                adComponents.put(position, adComponent)

                if (position <= list.size) {
                    list.add(position, adItem)
                } else if (position - list.size < mixedList.size) {
                    mixedList.add(position - list.size, adItem)
                }
            }
        }
    }

    override fun getItem(position: Int): ComponentItem {
        return groupCollector.getItem(position)
    }

    override fun getItemCount(): Int {
        return groupCollector.itemCount
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        groupCollector.setAdapter(adapter)
    }

    /**
     * Pauses all the ad components created for this collector's items.
     */
    fun pause() {
        (0 until adComponents.size()).forEach { index ->
            adComponents.valueAt(index).pause()
        }
    }

    /**
     * Resumes all the ad components created for this collector's items.
     */
    fun resume() {
        (0 until adComponents.size()).forEach { index ->
            adComponents.valueAt(index).resume()
        }
    }

    /**
     * Destroys each cached ad component; the entries stay in adComponents.
     */
    fun destroy() {
        (0 until adComponents.size()).forEach { index ->
            adComponents.valueAt(index).destroy()
        }
    }

    abstract fun getSpanSize(position: Int, spanCount: Int): Int

    /**
     * Updates the adapter for a set of News Items.
     */
    fun updateForNewsItems(feed: Feed?, newsItems: List<NewsItem>) {
        // Fresh lists are filled first, so the groups are replaced only once, when the stream
        // completes.
        val itemsList = ArrayList<ComponentItem>()
        val mixedItemsList = ArrayList<ComponentItem>()
        // concatMap keeps news items in input order even when content loads are asynchronous, so
        // the lede check sees the true first main item.
        Observable.from(newsItems)
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap { newsItem ->
                    if (componentizer.requiresContent(newsItem)) {
                        // zip with a single-value just emits once, pairing the item with the first
                        // content emission.
                        Observable.zip(
                                Observable.just(newsItem),
                                modelStore.getContent(newsItem.id).observeOn(AndroidSchedulers.mainThread()),
                                { a, b -> Pair(a, b) }
                        )
                    } else {
                        // Items that need no content are paired with null, so both branches emit
                        // the same Pair type.
                        Observable.zip(
                                Observable.just(newsItem),
                                Observable.just(null),
                                { a, b -> Pair(a, b) }
                        )
                    }
                }
                .subscribe({ result ->
                    val list: ArrayList<ComponentItem> =
                            if (shouldPutExternalLinksAtBottom(feed)
                                    && result.first.linkOut != null && !result.first.isBreaking)
                                // Non-breaking link-out items go to the bottom list only when the
                                // subclass opts in for this feed; all others stay in the main
                                // list.
                                mixedItemsList
                            else itemsList

                    // A failure on one item is reported and that item skipped, so the rest of the
                    // feed still shows.
                    try {
                        addComponentizer(list, result, itemsList, feed)
                    } catch (e: Exception) {
                        D.I().crashManager.reportNonfatal(e, "FrontItemCollector:componentize")
                    }
                }, { error ->
                    D.I().crashManager.reportNonfatal(error, "FrontItemCollector:updateForNewsItems")
                }) {
                    // Runs only on completion; if the stream errors, the groups keep their
                    // previous lists.
                    insertAds(feed?.adInfo, itemsList, mixedItemsList)
                    // when there are only external items, show them in the news item group
                    if (itemsList.size == 0 && mixedItemsList.size > 0) {
                        // Example: three link-out items and no main items put those three in the
                        // news group and leave the external group empty.
                        groupCollector.setList(NEWSITEM_GROUP, mixedItemsList)
                        groupCollector.setList(EXTERNAL_ITEMS_GROUP, listOf())
                    } else {
                        groupCollector.setList(NEWSITEM_GROUP, itemsList)
                        groupCollector.setList(EXTERNAL_ITEMS_GROUP, mixedItemsList)
                    }
                }
    }

    /**
     * Update the marquee items.
     */
    open fun setMarqueeItems(items: List<ComponentItem>) {
        groupCollector.setList(MARQUEE_GROUP, items)
    }

    open fun addComponentizer(addTo: ArrayList<ComponentItem>,
                              result: Pair<NewsItem, NewsItemContent?>,
                              items: ArrayList<ComponentItem>, feed: Feed?) {
        val newsItem = result.first
        val content = result.second
        // The lede flag is true only for the first item added to the main list, and only when
        // showLede(feed) holds; link-out items never get it. Ads are inserted later, so they do
        // not count: the first news item in itemsList is the lede.
        addTo.add(componentizer.componentize(newsItem, content, addTo === items && items.isEmpty() && showLede(feed), showCards))
    }

    interface Componentizer {
        /**
         * Convenience function for building ComponentItems with the given content and newsItem.
         */
        fun componentize(newsItem: NewsItem, content: NewsItemContent?, showLede: Boolean, showCards: Boolean): ComponentItem
        // if it requires content, the collector fetches it before componentizing
        fun requiresContent(newsItem: NewsItem): Boolean
        /**
         * Keys are used as view types and values as the most recycled views the pool keeps for
         * each.
         */
        fun getViewIdPoolSize(): Map<Int, Int>
    }

    /**
     * Applies the componentizer's pool sizes to recyclerView's shared recycled view pool, one
     * limit per entry.
     */
    fun configureRecyclerView(recyclerView: RecyclerView) {
        val pool = componentizer.getViewIdPoolSize()
        pool.entries.forEach { (viewId, maxCount) ->
            recyclerView.recycledViewPool.setMaxRecycledViews(viewId, maxCount)
        }
    }
}
