/*
 * Adapts the shared front componentizer for the Today front: items use the cover_newsitem layout,
 * a lede video gets a blank section title, and section titles are bold in white, the breaking
 * color or the light accent color.
 */
package com.brarelia.today.component

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.adapters.component.StandardFrontComponentizer
import com.brarelia.newsappui.adapters.component.TextStyle
import com.brarelia.today.R

class TodayFrontComponentizer(storyClick: (newsItemId: String) -> Unit) : StandardFrontComponentizer(storyClick) {
    override val itemLayout: Int = R.layout.cover_newsitem

    override fun getSectionForNewsItem(newsItem: NewsItem, lede: Boolean): CharSequence? {
        // On the today show, show a blank section title for the lede video item.
        if (lede && newsItem.type == NewsItem.Type.Video) {
            return ""
        }

        return super.getSectionForNewsItem(newsItem, lede)
    }

    override fun getStyleForSectionTitle(newsItem: NewsItem, lede: Boolean): TextStyle {
        // The lede test comes first, so a breaking lede still gets white; the breaking color only
        // reaches non-lede items.
        return if (lede) {
            TextStyle(ContextCompat.getColor(context, android.R.color.white), Typeface.BOLD)
        } else if (newsItem.isBreaking) {
            TextStyle(ContextCompat.getColor(context, R.color.breaking), Typeface.BOLD)
        } else {
            TextStyle(ContextCompat.getColor(context, com.brarelia.newsappui.R.color.accent_light), Typeface.BOLD)
        }
    }
}
