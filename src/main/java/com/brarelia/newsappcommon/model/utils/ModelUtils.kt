package com.brarelia.newsappcommon.model.utils

import com.brarelia.newsappcommon.model.store.SqlModelStore.StorableModel
import com.brarelia.newsappcommon.model.structures.NewsItemResponse.Entry

/**
 * A collection of utility functions for working with our abstract data models.
 */


fun List<Entry>.deepFindMediaItems(): List<Entry> =
        when {
            // An empty level ends the recursion.
            this.isEmpty() -> emptyList()
            else -> {

                // Collects the next level down. For [A(media [B]), C] the result is [A, C, B] plus
                // B's own media. A cycle of mediaList references never ends.
                val entries = mutableListOf<Entry>()
                this.forEach { item ->
                    entries.addAll(item.mediaList ?: emptyList())
                }
                this + entries.deepFindMediaItems()
            }
        }

/**
 * Searches a collection of [StorableModel]s for an item with the given [id].
 *
 * @param id the ID of the item to look for
 * @return the position in the collection of the found item, or `-1` if the item was not found
 */
fun <T : StorableModel> Collection<T>.findById(id: String): Int {
    // Returns the first match in iteration order.
    forEachIndexed { ix, item ->
        if (item.id == id) {
            return ix
        }
    }
    return -1
}
