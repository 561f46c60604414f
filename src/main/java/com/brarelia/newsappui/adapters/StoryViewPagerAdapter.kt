/*
 * Builds a StoryView with a white background for each NewsItem, as the page view
 * LifecyclePagerAdapter requests through makeItem.
 */
package com.brarelia.newsappui.adapters

import android.content.Context
import android.graphics.Color
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.views.StoryView

class StoryViewPagerAdapter(items: List<NewsItem>) : LifecyclePagerAdapter<NewsItem, StoryView>(items) {
    override fun makeItem(c: Context, item: NewsItem): StoryView {
        return StoryView(c, item).apply { setBackgroundColor(Color.WHITE) }
    }
}
