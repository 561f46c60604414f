/*
 * Shows a section's feed collections as a staggered grid inside a pull-to-refresh list. Subclasses
 * supply the full query, a per-feed query, an item factory and a test for which feeds belong to
 * the section. refreshContent() reloads everything, drops empty collections and replaces the
 * shared collector's items, while section-change events refresh one matching feed through
 * refreshFeed. The column count comes from the list width and is updated whenever the list's
 * horizontal bounds change. The scroll state is saved when the view is destroyed and before each
 * full refresh, then restored once a layout manager is attached again.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.model.sync.startFeedUpdate
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.ComponentAdapter
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.adapters.component.ComponentViewHolder
import com.brarelia.newsappui.adapters.core.OrderedListCollector
import com.brarelia.newsappui.injection.D

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

abstract class SectionFragment : NBCNavFragment() {
  private val crashManager = D.I().crashManager
  /**
   * Written only by this class, in onDestroyView and refreshContent, and read back after the
   * layout manager is attached and after a full refresh.
   */
  protected var lastLayoutManagerState: Parcelable? = null
    private set

  protected lateinit var refresher: SwipeRefreshLayout
  protected lateinit var sectionsList: RecyclerView
  /**
   * Shared item list behind the adapter: setItems replaces every item, and setItem updates a
   * single one.
   */
  protected val collector = OrderedListCollector<ComponentItem>()

  protected open val adapterConfigurator: (ComponentViewHolder) -> Unit = {}
    /**
     * Created lazily on first access in onViewCreated, so a subclass override of
     * adapterConfigurator is already initialized when it is read.
     */
    private val adapter by lazy { ComponentAdapter(
        collector, adapterConfigurator,
        R.anim.slide_in_bottom
    ) }

  /**
   * Get the feedQuery so that a full list of items can be given to adapter
   * @see SectionFragment#refreshContent()
   */
  protected abstract val feedQuery: Observable<List<FeedCollection>>

  override fun getBackEvent(): AnalyticsAction? = null

  override fun getPrimarySectionId(): String = ""

  override fun getMenuRes(): Int = R.menu.menu_stripped

  /**
   * Creates the list item shown for a feed collection.
   */
  protected abstract fun createItem(collection: FeedCollection, layout: Int = R.layout.section_item): ComponentItem

  /**
   * Example: a list 1080px wide with a 300px target width gives 3 columns, and a 200px list gives
   * 0, which is raised to 1; before the fragment is added, resources are not touched.
   */
  protected open val viewsPerRow: Int
    get() = if (!isAdded) 1 else Math.max(
        1, sectionsList.width /
            resources.getDimensionPixelSize(R.dimen.section_item_target_width)
    )

  // Reports prefetch failures as nonfatal instead of crashing.
  protected open val layoutManager: RecyclerView.LayoutManager
    get() {
      // Read once, when the manager is built; later width changes reach spanCount through
      // listLayoutListener.
      val viewsPerRow = viewsPerRow

      return object : StaggeredGridLayoutManager(
          viewsPerRow,
          StaggeredGridLayoutManager.VERTICAL
      ) {
        override fun collectAdjacentPrefetchPositions(
          dx: Int,
          dy: Int,
          state: RecyclerView.State,
          layoutPrefetchRegistry: LayoutPrefetchRegistry
        ) {
          try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry)
          } catch (e: IllegalArgumentException) {
            // The exception is swallowed, so prefetch is skipped for that pass instead of crashing
            // the list.
            crashManager.reportNonfatal(e, "StaggeredGridLayoutManager:collectAdjacentPrefetchPositions")
          }
        }
      }
    }

  /**
   * Emits the collection for one feed; refreshFeed uses it for single-item updates.
   */
  protected abstract fun getFeedCollection(feed: Feed): Observable<FeedCollection>

  /**
   * Used both to filter section-change events and to decide whether the refresh spinner shows.
   */
  abstract fun sectionMatters(feed: Feed): Boolean

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // The layout must contain the refresher and recyclerview ids looked up in onViewCreated.
    return inflater.inflate(R.layout.refreshable_recyclerview, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // cache the last scroll position so when we return this view it will be at the
    // last scroll position instead of top
    lastLayoutManagerState = sectionsList.layoutManager?.onSaveInstanceState()
    // Pairs with the addOnLayoutChangeListener call in onViewCreated, so each view gets the
    // listener once.
    sectionsList.removeOnLayoutChangeListener(listLayoutListener)
  }

  fun onEventMainThread(event: FeedsService.Event.OnSectionChanged) {
    val feed = event.feedResult.feed
    // refreshContent(feed) then also skips the feed when the fragment is not visible or the feed
    // has no stories.
    if (sectionMatters(feed)) {
      refreshContent(feed)
    }
  }

  fun onEventMainThread(event: FeedsService.Event.OnUpdatingSetChanged) {
    refresher.post {
      // The spinner shows while any updating feed belongs to this section; an empty updating set
      // turns it off.
      refresher.isRefreshing = event.updating.any { sectionMatters(it) }
    }
  }

  /**
   * Hook run after every full item reset in refreshContent, before the scroll position is
   * restored.
   */
  protected open fun onResetAllItems(){
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    refresher = view.findViewById(R.id.refresher)
    sectionsList = view.findViewById(R.id.recyclerview)

    // A pull starts a feed update for the whole activity and is ignored when detached; the spinner
    // is then driven by OnUpdatingSetChanged.
    refresher.setOnRefreshListener {
      activity?.let { startFeedUpdate(it) }
    }
    // restore scroll position
    sectionsList.post {
      // Posted so the list has been measured first; at width 0, viewsPerRow would fall back to a
      // single column.
      sectionsList.setLayoutManager(layoutManager)
      if (lastLayoutManagerState != null) {
        sectionsList.layoutManager?.onRestoreInstanceState(lastLayoutManagerState)
      }
    }
    sectionsList.adapter = adapter
    sectionsList.addOnLayoutChangeListener(listLayoutListener)
  }

  /**
   * Example: a list that widens from 1080px to 1920px with a 300px target moves from 3 to 6 spans;
   * the change is posted so it runs after the current layout pass.
   */
  private val listLayoutListener = View.OnLayoutChangeListener {
      _, left, _, right, _,
      oldLeft, _, oldRight, _ ->
    if (left != oldLeft || right != oldRight) {
      // Only when the horizontal bounds changed
      val layoutManager = sectionsList.layoutManager
      // A subclass layoutManager of another type is left untouched.
      if (layoutManager is StaggeredGridLayoutManager) {
        sectionsList.post {
          (sectionsList.layoutManager as StaggeredGridLayoutManager).spanCount = viewsPerRow
        }
      }
    }
  }

  override fun refreshContent() {
    val layoutManager = sectionsList.layoutManager
    // The state is saved only while a view exists; otherwise any earlier saved state is kept.
    if (layoutManager != null && view != null) {
      // preserve scroll position
      lastLayoutManagerState = layoutManager.onSaveInstanceState()
    }
    untilDestroy(
        feedQuery.observeOn(AndroidSchedulers.mainThread()).subscribe(
            ReportErrorObserver<List<FeedCollection>>("baseFeed:Fullrefresh") {
              // Example: collections with story counts 3, 0, 7, 0 and 1 yield 3 items.
              val feedCollectionsWithStories = it.filter { collection -> collection.feed.storyCount > 0 }
              val filtered = feedCollectionsWithStories
                    .map { collection -> createItem(collection) }
              collector.setItems(filtered)
              onResetAllItems()
              if (view != null && lastLayoutManagerState != null) {
                sectionsList.post {
                  sectionsList.layoutManager?.onRestoreInstanceState(lastLayoutManagerState)
                }
              }
              // An empty result leaves the previous refresh time unchanged.
              if (filtered.isNotEmpty()) {
                lastRefreshedTime = System.currentTimeMillis()
              }
            }
        )
    )
  }

  protected fun refreshContent(feed: Feed) {
    if (!userVisibleHint) {
      return
    }
    if (feed.storyCount > 0) {
      refreshFeed(feed)
    }
  }

  /**
   * The result replaces the matching item through setItem; errors are reported with a tag that
   * includes the feed id.
   */
  protected open fun refreshFeed(feed: Feed) {
    untilDestroy(
        getFeedCollection(feed)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ReportErrorObserver<FeedCollection>("baseFeed:itemRefresh:" + feed.id) { feedCollection ->
                    collector.setItem(createItem(feedCollection))
                }
            )
    )
  }
}
