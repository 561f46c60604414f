/*
 * Holds ad configuration from JSON: ad units keyed by target name, each with targeting key-values
 * and sizes, plus a live and a test ad unit id. Lookups return empty defaults instead of null.
 */
package com.brarelia.newsappcommon.model.storables

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.brarelia.newsappcommon.model.deserializers.AdSizeDeserializer
import com.brarelia.newsappcommon.model.deserializers.AdSizeSerializer

open class AdInfo {

    data class AdSize(val width: Int, val height: Int)

    class AdUnit {
        var targeting: Map<String, Any> = mapOf()

        /**
         * Each list element goes through AdSizeSerializer and AdSizeDeserializer, so sizes appear
         * in JSON as [width, height] arrays.
         */
        @JsonSerialize(contentUsing = AdSizeSerializer::class)
        @JsonDeserialize(contentUsing = AdSizeDeserializer::class)
        var sizes: List<AdSize> = listOf()
    }

    val adunits: Map<String, AdUnit> = mapOf()

    /**
     * Both ids are private and bound by these JSON names, and they are read only through
     * getAdUnitId.
     */
    @JsonProperty("gpt_adid")
    private val adUnitId: String = ""

    @JsonProperty("gpt_adid_test")
    private val adUnitIdTest: String = ""

    fun getAdUnitId(isAdtesting: Boolean): String {
        return when (isAdtesting) {
            true -> adUnitIdTest
            else -> adUnitId
        }
    }

    fun getAdUnitSizes(target: String): List<AdSize> {
        return adunits[target]?.sizes ?: listOf()
    }

    fun getTargetingMap(target: String): Map<String, Any> {
        return adunits[target]?.targeting ?: mapOf()
    }
}
