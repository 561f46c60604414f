/*
 * Shows the feeds of one playlist type. The second constructor stores the type's name in the
 * arguments. It is read back lazily, then used to query the model store and to decide which feeds
 * matter.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.structures.FeedCollection
import com.brarelia.newsappui.R
import rx.Observable

open class PlaylistFeedFragment : BaseFeedFragment {
  private val FEED_PLAYLIST_TYPE = "feedPlaylistType"

  constructor() { // Needed for framework to be able to create instances without configurations

  }

  constructor(type: Feed.PlaylistType) : this() {
    arguments?.putString(FEED_PLAYLIST_TYPE, type.toString());
    arguments?.putInt(ARGS_TITLE_LOGO, R.drawable.nav_bar_logo);
  }

  private val type by lazy {
    // Read lazily, so restored arguments are used. With no stored value, the default is Sections.
    Feed.PlaylistType.valueOf(
        arguments?.getString(FEED_PLAYLIST_TYPE, Feed.PlaylistType.Sections.toString())
            ?: "")
  }

  override val feedQuery: Observable<List<FeedCollection>> by lazy {
    // Each Feed in every emitted list is wrapped in its own FeedCollection.
    modelStore.feedsByPlaylistType(type).map { it.map { FeedCollection(it) } }
  }

  override fun sectionMatters(feed: Feed): Boolean {
    return feed.playlistType == type;
  }
}
