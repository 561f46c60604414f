/*
 * Records when the stored item with this id was read; readDate may be null.
 */
package com.brarelia.newsappcommon.model.storables

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.model.store.SqlModelStore
import java.util.Date

class HistoryItem(@JsonProperty("id") override val id: String, @JsonProperty("readDate") val readDate: Date?) : SqlModelStore.StorableModel {
    companion object {
        /**
         * Exposes readDate as this storable's index.
         */
        val indices = mapOf(
                "readDate" to HistoryItem::readDate
        )
    }
}
