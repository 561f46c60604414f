/*
 * Adapts a NewsItem to ShareableItem by deriving the share text, subject, image and id from the
 * item, and equality and hashing follow the wrapped item.
 */
package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.model.storables.NewsItem

class ShareableNewsItem(private val item: NewsItem) : ShareableItem {

    /**
     * Prefers the share URL, then the short URL, then the id: title T with an empty share URL and
     * short URL S gives "T S".
     */
    override val body = "${item.title} " + when {
        !item.shareUrl.isNullOrEmpty() -> item.shareUrl!!
        !item.shortUrl.isNullOrEmpty() -> item.shortUrl!!
        else -> item.id
    }

    override val subject: String? = item.title

    override val imageUrl: String? = item.coverArt?.url

    override val shareId: String? = item.id

    override val type: NewsItem.Type? = item.type

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareableNewsItem) return false

        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun toString(): String {
        return "ShareableNewsItem(item=$item)"
    }

}
