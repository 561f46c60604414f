/*
 * Shows one story of a storyline as scrollable content, with peek views of the previous and next
 * stories above and below it. storylineItems starts with only the given newsItem, and contentIndex
 * picks which entry is the content. The make*Manager methods build the peeks and content from that
 * index. onResume fetches the section's stories and appends the unseen ones, then rebuilds the
 * peeks. shiftContent moves the index within the list and records a previous or next event.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.rx.LogAndReturnNull
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter
import com.brarelia.newsappui.adapters.component.Component
import com.brarelia.newsappui.adapters.component.ComponentBinder
import com.brarelia.newsappui.adapters.component.ImageComponent
import com.brarelia.newsappui.adapters.component.TextComponent
import com.brarelia.newsappui.injection.D

import kotlin.math.max
import kotlin.math.min

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class PeekStoryView(context: Context,
                    private val sectionId: String,
                    private val newsItem: NewsItem,
                    peekLayout: Int)
    : VerticalPeekView(context), LifecyclePagerAdapter.Item {

    /**
     * Index into storylineItems of the story shown as content; shiftContent keeps it within
     * 0..size-1.
     */
    private var contentIndex: Int = 0
    /**
     * True between onResume and onPause; makeContentManager reads it to resume a freshly built
     * story view.
     */
    private var resumed: Boolean = false

    private val modelStore: LegacyModelStore = D.I().legacyModelStore
    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    /**
     * Each binder gets its own view inflated from peekLayout without attaching it, so the top and
     * bottom peeks can be bound at the same time.
     */
    private val topPeekViewHolder: ComponentBinder
    private val bottomPeekViewHolder: ComponentBinder

    /**
     * Only ever grows by appending, so newsItem stays at index 0 and a top peek exists only after
     * shifting forward.
     */
    private val storylineItems: MutableList<NewsItem>
    private var storylineSubscription: Subscription? = null
    /**
     * Last visibility hint, reapplied to every content view built later.
     */
    private var visible = false

    init {
        topPeekViewHolder = ComponentBinder(LayoutInflater.from(context).inflate(peekLayout, this, false), 0)
        bottomPeekViewHolder = ComponentBinder(LayoutInflater.from(context).inflate(peekLayout, this, false), 0)

        storylineItems = mutableListOf(newsItem)
    }

    /**
     * Null whenever contentManager is not a StoryView, so the lifecycle calls below use ?. and
     * skip it in that case.
     */
    private val storyView: StoryView?
        get() = contentManager as? StoryView

    /**
     * Lets the story view itself act as the content, so the peek container fades and queries it
     * directly.
     */
    private class StoryViewContentManager(context: Context, newsItem: NewsItem) : StoryView(context, newsItem), ContentManager {

        override val view: StoryViewContentManager get() = this

        override fun setAppearanceFraction(percent: Float) {
            alpha = percent
        }

        /**
         * An unloaded story reports neither top nor bottom.
         */
        override val isAtTop: Boolean get() {
            return isLoaded && webScrollY <= 0f
        }

        override val isAtBottom: Boolean get() {
            return isLoaded && webScrollY >= webScrollMaxY
        }

        override fun destroy() {
            // StoryView is attached to a side pager instance, so manage
            // lifecycle manually here.
            super.onPause()
            super.onDestroy()
        }
    }

    /**
     * A null item yields no peek, which is what getOrNull returns past either end of the list.
     */
    private fun peekForNewsItem(newsItem: NewsItem?, holder: ComponentBinder): PeekManager? {
        return if (newsItem == null) {
            null
        } else object : PeekManager {

            private val peekView: View

            init {
                holder.bindComponents(listOf<Component<*>>(
                        TextComponent(newsItem.title),
                        ImageComponent(newsItem.coverArtUrl)))

                peekView = holder.parentView
            }

            override fun destroy() {
                holder.unbind()
            }

            override val view: View get() {
                return peekView
            }

            override fun setPeekFraction(percent: Float, animating: Boolean) {
                // Example: dragged to fraction 0.6, the peek's alpha is 0.3; while animating it is
                // fully opaque.
                this.view.alpha = if (animating) 1f else percent / 2
            }
        }
    }

    override fun makeTopPeekManager(): PeekManager? {
        // At contentIndex 0, getOrNull(-1) is null, so there is no top peek.
        return peekForNewsItem(storylineItems.getOrNull(contentIndex - 1), topPeekViewHolder)
    }

    override fun makeBottomPeekManager(): PeekManager? {
        return peekForNewsItem(storylineItems.getOrNull(contentIndex + 1), bottomPeekViewHolder)
    }

    override fun makeContentManager(): ContentManager {
        val storyViewManager = StoryViewContentManager(context, storylineItems[contentIndex])

        // A content view built after onResume is new and would otherwise stay paused. It resumes
        // once added here, since a story loads only when attached under a lifecycle owner.
        if (resumed) {
            storyViewManager.post { storyViewManager.onResume() }
        }

        storyViewManager.setVisibleHint(visible)

        return storyViewManager
    }

    // Lifecycle

    override fun onStart() {
        // NOP
    }

    override fun onPause() {
        // Cleared first so content built while paused is not resumed.
        resumed = false;

        storyView?.let { it.onPause() }
    }

    override fun onDestroy() {
        // Cancels a pending fetch so its callback cannot append items after destroy.
        storylineSubscription?.let { it.unsubscribe() }
        storyView?.let { it.onDestroy() }
    }

    override fun onStop() {
        // NOP
    }

    override fun onResume() {
        resumed = true;

        // If the story is not loaded yet, reset the content and fetch the storyline peeks. Otherwise just resume the content view.
        if (storyView?.isLoaded != true) {
            updateContentManager()

            // Dropping the previous fetch keeps repeated resumes from stacking callbacks.
            storylineSubscription?.unsubscribe()
            // On error the stream emits null, orEmpty turns it into an empty list, and nothing is
            // appended.
            storylineSubscription = modelStore.storiesForSectionid(sectionId)
                    .onErrorReturn(LogAndReturnNull<List<NewsItem>>("peeksForStoryline:" + sectionId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { newsItems: List<NewsItem>? ->
                        val peekStories = newsItems.orEmpty().filterTo(ArrayList<NewsItem>()) { item -> storylineItems.none { it.id == item.id } }

                        // Items are matched by id against the current list. Example: list [A],
                        // fetch returns [B, A, C]; the list becomes [A, B, C] and the bottom peek
                        // shows B.
                        if (peekStories.isNotEmpty()) {
                            storylineItems.addAll(peekStories)
                            updatePeekManagers()
                        }
                    }
        } else {
            storyView?.onResume()
        }
    }

    override fun setVisibleHint(isVisibleHint: Boolean) {
        this.visible = isVisibleHint

        storyView?.setVisibleHint(isVisibleHint)
    }

    // Shifting

    override fun shiftContent(delta: Int) {
        // Example: size 3, index 2, delta +1 stays 2; delta -5 gives 0. The event is still tracked
        // when the index does not move.
        contentIndex = max(0, min(storylineItems.size - 1, contentIndex + delta))

        if (delta < 0) {
            eventTracker.trackEventStorylinePrevious(storylineItems[contentIndex].storyline ?: "")
        } else {
            // A delta of 0 falls here and counts as next; a null storyline is sent as an empty
            // string.
            eventTracker.trackEventStorylineNext(storylineItems[contentIndex].storyline ?: "")
        }
    }
}
