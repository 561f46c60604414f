/*
 * Models a JSON response whose entries become news items, with each entry's link, storyline,
 * vertical and section label set once in its init block. Tagged entries also read the configured
 * exclusion list and string resources through D.I(). Untagged entries take those values from
 * section and subSection alone.
 */
package com.brarelia.newsappcommon.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.NewsItem

class NewsItemResponse : Response<NewsItemResponse.Entry>() {

    var playListId: String? = null
        private set

    class Entry(
            @JsonProperty("id")
            id: String,
            @JsonProperty("tags")
            val tags: List<NewsItem.Tag>? = null,
            @JsonProperty("section")
            override val section: String? = null,
            @JsonProperty("subSection")
            override val subSection: String? = null,
            @JsonProperty("type")
            typeRaw: String? = ""
    ) : NewsItem(id) {
        /**
         * A null or missing "type" becomes "", which maps to Type.Unknown.
         */
        override val typeRaw: String = typeRaw ?: ""

        /**
         * Uses id "unset" with every other parameter at its default, so tags is null and init
         * takes the untagged branch.
         */
        constructor() : this("unset")

        override var actualUrl: String? = null
        override var linkOut: String?

        override val storyline: String?

        override val vertical: String?

        val mediaList: List<Entry> = emptyList()

        val content = ""

        override val sectionLabel: String?

        init {
            if (tags != null) {
                D.I().let {
                    val excludeAsExternalLinkList = it.appConfig.config.excludeAsExternalLinkList
                    // The first tag whose id is "External" supplies the URL; with no such tag both
                    // actualUrl and linkOut are null.
                    val externalUrl = tags.firstOrNull { it.id == "External" }?.label
                    actualUrl = externalUrl
                    linkOut = if (externalUrl != null && excludeAsExternalLinkList.any {
                        externalUrl.contains(it)
                    }) { null } else { externalUrl }

                    storyline = tags.firstOrNull { it.schema == "Storyline" }?.id

                    vertical = tags.firstOrNull { it.schema == "PrimaryVertical" }?.label

                    // First non-blank label among the configured tag schemata, else subSection, else section
                    sectionLabel = it.resources.run {
                        // A null array or all-blank labels falls back to subSection, or to section
                        // when subSection is blank.
                        getStringArray(R.array.sectionlabel_tag_schemata).let {
                            it?.asSequence()?.map { s: String? ->
                                tags.firstOrNull { it.schema == s }?.label
                            }?.firstOrNull { !it.isNullOrBlank() }
                        } ?: if (subSection.isNullOrBlank()) section else subSection
                    }
                }
            } else {
                linkOut = null
                storyline = null
                vertical = null
                // Unlike the tagged branch, a blank non-null subSection is kept here instead of
                // falling back to section.
                sectionLabel = subSection ?: section
            }

        }
    }
}
