/*
 * Forwards a view click as the stored news item's id; both lateinit fields must be set before any
 * click.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View
import com.brarelia.newsappcommon.model.storables.NewsItem

internal class TickerNewsItemClickListener : (View) -> Unit {

    lateinit var newsItem: NewsItem
    lateinit var clicked: (String) -> Unit

    override fun invoke(it: View) {
        clicked.invoke(newsItem.id)
    }
}
