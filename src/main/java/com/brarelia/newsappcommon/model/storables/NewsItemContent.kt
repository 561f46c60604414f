/*
 * Stores one news item's body under its id: the content text plus tags and media entries, where
 * either list may be null.
 */
package com.brarelia.newsappcommon.model.storables

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.model.store.SqlModelStore
import com.brarelia.newsappcommon.model.structures.NewsItemResponse

class NewsItemContent(@JsonProperty("id") override val id: String,
                           @JsonProperty("content") val content: String,
                           @JsonProperty("tags") val tags: List<NewsItem.Tag>?,
                           @JsonProperty("mediaList") val mediaList: List<NewsItemResponse.Entry>?) : SqlModelStore.StorableModel
