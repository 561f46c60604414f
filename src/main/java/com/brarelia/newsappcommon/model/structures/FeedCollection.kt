/*
 * Pairs a feed with its news items and lazily takes the first non-null item cover art URL as the
 * image.
 */
package com.brarelia.newsappcommon.model.structures

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem

data class FeedCollection(val feed: Feed, val items: List<NewsItem> = emptyList()) {
    val imageUrl:String? by lazy {
        items.asSequence().map { it.coverArtUrl }.firstOrNull {
            it != null
        }
    }
}
