package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.model.storables.NewsItem

/**
 * Something the share popup can share: the text, the subject line, an optional image and what
 * analytics records about it.
 */
interface ShareableItem {
    val body: String
    val subject: String?
    val imageUrl: String?
    val shareId: String?
    val type: NewsItem.Type?
}
