/*
 * Adds a video carousel and empty-state messages to a section front. The carousel feed id is the
 * section id plus "video". updateCarouselView loads that feed's playlist off the main thread and
 * turns it into carousel items plus a trailing "more" item. Back on the main thread it creates,
 * refreshes or drops the StatefulSublistComponent. relayoutMarqueeItems then pushes the result
 * into the item collector's marquee. A refresh runs on resume, on pull-to-refresh and when a
 * section-changed event names the carousel feed.
 */
package com.brarelia.today.fragments

import android.os.Bundle
import android.view.View
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappui.adapters.component.ComponentAdapter
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.adapters.component.FrontItemCollector
import com.brarelia.newsappui.adapters.component.StatefulSublistComponent
import com.brarelia.newsappui.adapters.component.carouselComponentItem
import com.brarelia.newsappui.adapters.component.carouselComponentLastItem
import com.brarelia.newsappui.adapters.core.BasicListCollector
import com.brarelia.newsappui.fragments.StandardFrontFragment
import com.brarelia.newsappui.views.NBCResizableTextView
import com.brarelia.today.R
import com.brarelia.today.activities.TodayTabbedActivity
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

open class TodayFrontFragment : StandardFrontFragment {

    constructor() : super()

    constructor(sectionId: String, title: String?, titleLogo: Int) : super(sectionId, title, titleLogo)

    /**
     * Caps how many playlist items are fetched, and is passed on to the "more videos" screen so
     * both use the same count.
     */
    val CAROUSEL_MAX_DISPLAY_ITEMS = 12

    private val carouselDisplayLimit
        get() = CAROUSEL_MAX_DISPLAY_ITEMS

    var carouselComponent: StatefulSublistComponent? = null

    private var emptyLayout: View? = null

    private var emptyHeader: NBCResizableTextView? = null

    private var emptyContent: NBCResizableTextView? = null

    private var cachedItemCollector: FrontItemCollector? = null

    /**
     * For example, the section "cover" gives the feed id "covervideo"; section-changed events are
     * matched against this string.
     */
    val carouselFeedId: String
        get() = primarySectionId + "video"

    /**
     * Gives the marquee exactly one carousel row while a component exists, or an empty list
     * otherwise. The property is copied into a local because a mutable var cannot be smart-cast
     * after its null check.
     */
    private fun relayoutMarqueeItems() {
        val carouselComponent = carouselComponent
        itemCollector.setMarqueeItems(if (carouselComponent != null) {
            listOf(ComponentItem(0, 0, R.layout.front_marquee_carousel, carouselComponent))
        } else {
            emptyList()
        })
    }

    /**
     * Shows the empty layout only for the saved, history and search section ids; every other
     * section, and any hide request, sets it to GONE.
     */
    override fun fadeInLists(show: Boolean) {
        if (show) {
            emptyLayout?.visibility = View.VISIBLE
            when {
                primarySectionId == "XXXsaved" -> {
                    // User has no saved stories
                    emptyHeader?.setText(R.string.empty_saved_header)
                    emptyContent?.setText(R.string.empty_saved_content)
                }
                primarySectionId == "XXXhistory" -> {
                    // User has no history
                    emptyHeader?.setText(R.string.empty_history_header)
                    emptyContent?.setText(R.string.empty_history_content)
                }
                // A null or blank title falls through to the else branch, so a search with no
                // query shows no empty message.
                primarySectionId == "XXXsearch" && title.orEmpty().isNotEmpty() -> {
                    // no search results found
                    emptyHeader?.setText(R.string.empty_search_header)
                    emptyContent?.setText(R.string.empty_search_content)
                }
                else -> emptyLayout?.visibility = View.GONE
            }
        } else {
            emptyLayout?.visibility = View.GONE
        }
    }

    /**
     * Builds the collector on first use and returns the same instance afterwards, so marquee items
     * set by relayoutMarqueeItems stay on the collector the base class uses; tapping an item opens
     * it through showStory.
     */
    override fun getItemCollector(): FrontItemCollector {
        if (cachedItemCollector == null) {
            cachedItemCollector = FrontFeedItemCollector { showStory(it) }
        }
        return cachedItemCollector!!
    }

    override fun onEventMainThread(event: FeedsService.Event.OnSectionChanged) {
        super.onEventMainThread(event)
        // Only the carousel's own feed triggers a carousel refresh
        if (event.feedResult.feed.id == carouselFeedId) {
            updateCarouselView()
        }
    }

    override fun onPullToRefresh() {
        super.onPullToRefresh()
        updateCarouselView()
    }

    override fun onResume() {
        super.onResume()
        updateCarouselView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyLayout = view.findViewById(R.id.emptyLayout)
        emptyHeader = view.findViewById<NBCResizableTextView>(R.id.emptyHeader)
        emptyContent = view.findViewById<NBCResizableTextView>(R.id.emptyContent)
    }

    fun updateCarouselView() {
        val carouselSubscription = modelStore.feedById(carouselFeedId)
                .observeOn(Schedulers.computation())
                .flatMap { feed ->
                    if (feed != null)
                        modelStore.playlistWithItemsForFeed(feed, carouselDisplayLimit)
                    else
                        Observable.just(null)
                }
                .map { collection ->
                    if (collection != null && collection.items.isNotEmpty())
                        collection.items
                                .mapIndexed { i, item -> carouselComponentItem(item, i.toLong(), R.layout.video_carousel_layout) {
                                    nbcActivity.showItemInSection(carouselFeedId, it)
                                } } +

                        carouselComponentLastItem(collection.feed, R.layout.video_carousel_more) {
                            todayTabbedActivity.showMoreVideosFeed(collection.feed.id, collection.feed.title,
                                    carouselDisplayLimit)
                        }
                    else
                        null
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver("TodayFrontFragment:updateCarouselView", { items ->
                    when {
                    // No component has been built but we now have carousel items so build it
                        carouselComponent == null && items != null -> {
                            // The first non-null result creates the component and must relayout,
                            // since the marquee does not yet contain it.
                            carouselComponent = StatefulSublistComponent(ComponentAdapter(BasicListCollector(items)), R.id.carousel)
                            relayoutMarqueeItems()
                        }
                    // No component has been built and still no items so there's nothing to do here
                        carouselComponent == null -> {
                        }
                    // Valid component exists and the current crop of items is available so update the set
                        items != null ->
                            carouselComponent?.setAdapter(ComponentAdapter(BasicListCollector(items)))
                    // We have a valid component but no items to populate it with so lose the component
                        else -> {
                            // Clearing the field before relayout makes the marquee list empty.
                            carouselComponent = null
                            relayoutMarqueeItems()
                        }
                    }
                }))

        // unsubscribe from this feed subscription
        untilPauseOrSaveInstance(carouselSubscription)
    }


    /**
     * The cast throws if the host activity is not a TodayTabbedActivity; it is only read when the
     * "more" item is tapped.
     */
    protected val todayTabbedActivity: TodayTabbedActivity
        get() = activity as TodayTabbedActivity
}
