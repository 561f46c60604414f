/*
 * Records when the stored item with this id was saved; saveDate may be null and serves as the
 * store index.
 */
package com.brarelia.newsappcommon.model.storables

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.model.store.SqlModelStore
import java.util.Date

class SavedItem(@JsonProperty("id") override val id: String, @JsonProperty("saveDate") val saveDate: Date?) : SqlModelStore.StorableModel {
    companion object {
        val indices = mapOf(
                "saveDate" to SavedItem::saveDate
        )
    }
}
