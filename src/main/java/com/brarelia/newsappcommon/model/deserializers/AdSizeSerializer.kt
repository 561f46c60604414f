/*
 * Writes an AdSize as a two-element JSON array with width first, so AdSize(300, 250) becomes
 * [300,250], which AdSizeDeserializer reads back.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import com.brarelia.newsappcommon.model.storables.AdInfo

class AdSizeSerializer : JsonSerializer<AdInfo.AdSize>() {

    override fun serialize(value: AdInfo.AdSize, jgen: JsonGenerator, provider: SerializerProvider) {
        with (jgen) {
            writeStartArray()
            writeNumber(value.width)
            writeNumber(value.height)
            writeEndArray()
        }
    }
}
