/*
 * Factory functions that turn NewsItem and Feed models into ComponentItem rows, each with an id, a
 * sort order, a view type and the components bound into that row's views. Ids come from the model
 * id's hashCode widened to Long, and feed rows take their order from feedOrder. Click callbacks
 * receive the model's id string, not the model object.
 */
package com.brarelia.newsappui.adapters.component

import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import java.util.Locale

/**
 * The caller supplies the order. The duration TextComponent hides its view when the duration
 * string is empty.
 */
fun carouselComponentItem(
    newsItem: NewsItem,
    order: Long,
    viewType: Int,
    clicked: (String) -> Unit
) = ComponentItem(
    newsItem.id.hashCode().toLong(),
    order,
    viewType,
    listOf(
        TextComponent(getVideoDurationString(newsItem), true, R.id.itemview_videoduration),
        TextComponent(newsItem.title),
        ImageComponent(newsItem.coverArtUrl),
        ClickActionComponent{ clicked(newsItem.id) }
    )
)

/**
 * The trailing tile uses a fixed id and order of 0, and a click reports the feed id rather than a
 * news item id.
 */
fun carouselComponentLastItem(
    feed: Feed,
    viewType: Int,
    clicked: (String) -> Unit
) = ComponentItem(
    0L,
    0L,
    viewType,
    listOf(
        ClickActionComponent { clicked(feed.id) }
    )
)

/**
 * Shows parentTitle when present, otherwise title. By default a click does nothing and the row
 * reports itself as unselected.
 */
fun feedComponentItem(
    feed: Feed,
    viewType: Int,
    clicked: (String) -> Unit = {},
    selected: (String) -> Boolean = { false }
) = ComponentItem(
    feed.id.hashCode().toLong(),
    feed.feedOrder.toLong(),
    viewType,
    listOf(
        TextComponent(feed.parentTitle ?: feed.title),
        ImageComponent(feed.imageUrl, R.drawable.image_placeholder_primary),
        ClickActionComponent { clicked(feed.id) },
        SelectionComponent { selected(feed.id) }
    )
)

/**
 * Expects "h:m:s" and keeps only the minute field plus rounded seconds, so "00:03:07.6" gives
 * "03:08"; seconds that round to 60 carry into the minute, so "00:03:59.6" gives "04:00". Hours
 * are dropped. Fewer than three fields or a null duration gives "". A non-numeric
 * seconds field throws NumberFormatException.
 */
private fun getVideoDurationString(item: NewsItem) =
    item.videoDuration?.split(":")?.let { group ->
        if (group.size > 2)
            // Math.round on a Double gives a Long, which %02d formats. The carry branch reparses
            // the minute as a number, while the other branch keeps the minute text as given.
            // Later, any result starting with "00:0" is blanked, so "00:00:07" gives "00:07" and
            // then "".
            Math.round(group[2].toDouble()).let { seconds ->
                if (seconds >= 60) String.format("%02d:%02d", group[1].toInt() + 1, seconds - 60)
                else String.format(group[1] + ":%02d", seconds)
            }
        else ""
    }.let { duration ->
        if (duration?.startsWith("00:0") == true) "" else duration
    }.orEmpty()

/**
 * The title is upper-cased with Locale.US, so the result does not depend on the device locale.
 * When hideMore is true, the MORE text is empty and its view hides. Clicking either the MORE view
 * or the title view calls clicked with the feed id.
 */
fun multiFrontComponentItem(
    feed: Feed,
    subitemAdapter: Adapter<*>,
    layoutManagerConfig: ((LayoutManager) -> Unit),
    viewType: Int,
    clicked: (String) -> Unit,
    hideMore: Boolean
) = ComponentItem(
    feed.id.hashCode().toLong(),
    feed.feedOrder.toLong(),
    viewType,
    mutableListOf<Component<*>>(
        TextComponent(feed.title?.toUpperCase(Locale.US)),
        TextComponent(
            if (hideMore) "" else "MORE ON ${feed.title.orEmpty()}",
            true,
            R.id.more_view
        ),
        SublistComponent(
            subitemAdapter,
            layoutManagerConfig
        ),
        ClickActionComponent(viewId = R.id.more_view) { clicked(feed.id) },
        ClickActionComponent(viewId = R.id.itemview_text) { clicked(feed.id) }
    )
)

/**
 * Returns bare components without a ComponentItem wrapper, for callers that build their own row.
 */
fun newsItemViewComponents(newsItem: NewsItem) = listOf(
    TextComponent(newsItem.title),
    ImageComponent(newsItem.coverArtUrl)
)
