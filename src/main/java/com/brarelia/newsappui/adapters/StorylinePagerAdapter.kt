/*
 * Builds a PeekStoryView for each NewsItem from the peek layout, gives every page the sectionId
 * passed to the adapter, and paints it white.
 */
package com.brarelia.newsappui.adapters

import android.content.Context
import android.graphics.Color
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.PeekStoryView

class StorylinePagerAdapter(private val sectionId: String, items: List<NewsItem>): LifecyclePagerAdapter<NewsItem, PeekStoryView>(items) {
    override fun makeItem(c: Context, item: NewsItem): PeekStoryView {
        return PeekStoryView(c, sectionId, item, R.layout.peek).apply{setBackgroundColor(Color.WHITE)}
    }
}
