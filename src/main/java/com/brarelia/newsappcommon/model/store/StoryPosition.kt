/*
 * Records an item's position within a feed, by item and feed id.
 */
package com.brarelia.newsappcommon.model.store

data class StoryPosition (val itemId: String, val feedId: String, val position: Int)
