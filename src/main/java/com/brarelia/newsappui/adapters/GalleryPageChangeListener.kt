package com.brarelia.newsappui.adapters

import androidx.viewpager.widget.ViewPager
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.injection.D

/**
 * Page change listener for slideshow
 */
class GalleryPageChangeListener(private val slideShowItem: NewsItem, private val imageItems: List<*>) : ViewPager.SimpleOnPageChangeListener() {
    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker

    override fun onPageSelected(index: Int) {
        // Also drops any index at or past imageItems.size, so a page beyond the list never fires
        // an event.
        if (index > 0 && index < imageItems.size) {
            // We track slide show impressions for all images after the first
            eventTracker.trackActionSlideshowPage(slideShowItem)
        }
    }
}
