/*
 * Adds a carousel of featured feeds above the sections playlist that the parent fragment shows.
 * The carousel adapter reads from carouselCollector, which refreshContent fills all at once from
 * the featured feeds and refreshFeed updates one feed at a time. onViewCreated must attach the
 * adapter to the carousel view before either refresh shows anything, and each subscription is
 * passed to untilDestroy so it is bound to the fragment's lifetime.
 */
package com.brarelia.today.fragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappui.adapters.component.ComponentAdapter
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.adapters.component.ComponentViewHolder
import com.brarelia.newsappui.adapters.core.OrderedListCollector
import com.brarelia.newsappui.fragments.PlaylistFeedFragment
import com.brarelia.today.R
import rx.android.schedulers.AndroidSchedulers

class FeaturedFeedFragment : PlaylistFeedFragment(Feed.PlaylistType.Sections) {
    private lateinit var featuredCarousel: RecyclerView

    private val carouselCollector = OrderedListCollector<ComponentItem>()
    private val carouselAdapter = object : ComponentAdapter(carouselCollector, adapterConfigurator) {
        override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)

            // Inject view background for first item.
            val v = holder.itemView
            // Both branches set the background because holders are recycled; without the reset, a
            // view reused away from position 0 would keep the banner.
            if (position == 0) {
                v.findViewById<View>(R.id.itemview_text)?.setBackgroundResource(R.drawable.discover_feed_cell_banner)
            } else {
                v.findViewById<View>(R.id.itemview_text)?.setBackgroundResource(0)
            }
        }
    }

    /**
     * The safe call skips this when no arguments bundle exists yet, so no zero logo is stored
     * then.
     */
    init {
        // No title logo
        arguments?.putInt(ARGS_TITLE_LOGO, 0)
    }

    private fun isFeaturedFeed(feed: Feed): Boolean {
        return feed.playlistType == Feed.PlaylistType.Featured
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        featuredCarousel = view.findViewById(R.id.carousel)
        featuredCarousel.adapter = carouselAdapter
    }

    override fun refreshContent() {
        super.refreshContent()

        // Replaces the whole carousel list; feeds whose storyCount is 0 are dropped, so an empty
        // featured feed gets no card.
        untilDestroy(modelStore.feedsByPlaylistType(Feed.PlaylistType.Featured)
                .map { it.map { FeedCollection(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver("baseFeed:refreshCarousel") {carouselFeedCollections ->
                    carouselCollector.setItems(carouselFeedCollections.filter {
                        it.feed.storyCount > 0
                    }.map {
                        createItem(it, R.layout.featured_feed_layout)
                    })
                }))
    }

    override fun refreshFeed(feed: Feed) {
        if (isFeaturedFeed(feed)) {
            // A featured feed rebuilds only its own card through setItem, instead of reloading the
            // whole carousel.
            untilDestroy(getFeedCollection(feed)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReportErrorObserver("baseFeed:itemRefresh:${feed.id}") { feedCollection ->
                        carouselCollector.setItem(createItem(feedCollection, R.layout.featured_feed_layout))
                    }))
        } else {
            super.refreshFeed(feed)
        }
    }

    /**
     * Featured feeds count as relevant even when the parent's check would reject them.
     */
    override fun sectionMatters(feed: Feed): Boolean {
        return isFeaturedFeed(feed) || super.sectionMatters(feed)
    }
}
