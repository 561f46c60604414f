/*
 * Turns a JSON array of width then height into an AdSize, the same array form that
 * AdSizeSerializer writes.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.brarelia.newsappcommon.model.storables.AdInfo

class AdSizeDeserializer : JsonDeserializer<AdInfo.AdSize>() {

    override fun deserialize(jp: JsonParser, context: DeserializationContext?): AdInfo.AdSize? {
        return when {
            jp.currentToken == JsonToken.START_ARRAY -> {
                // Each nextIntValue call moves one token forward and returns 0 unless that token
                // is an integer, so [300, 250] gives 300 by 250, [728] gives 728 by 0 and [] gives
                // 0 by 0.
                val width = jp.nextIntValue(0)
                val height = if (jp.currentToken == JsonToken.END_ARRAY) 0 else jp.nextIntValue(0)
                // skip any remaining elements of the array
                while (jp.currentToken != null && jp.currentToken != JsonToken.END_ARRAY && jp.nextToken() != JsonToken.END_ARRAY) {
                }
                AdInfo.AdSize(width, height)
            }
            else -> null
        }
    }
}
