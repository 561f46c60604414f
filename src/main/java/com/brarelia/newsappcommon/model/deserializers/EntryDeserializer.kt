/*
 * Wraps Jackson's default deserializer for Entry so that a failure inside one entry is reported as
 * nonfatal and replaced by an empty Entry, instead of the exception reaching the enclosing parse.
 * resolve is passed on to the wrapped deserializer, which must itself be resolvable, so that it is
 * ready before deserialize runs.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.model.structures.NewsItemResponse.Entry

class EntryDeserializer(private val defaultDeserializer: JsonDeserializer<*>) :
    StdDeserializer<Entry>(Entry::class.java),
    ResolvableDeserializer {

    val crashManager: CrashManager = D.I().crashManager

    override fun deserialize(parser: JsonParser?, context: DeserializationContext?): Entry {
        // Starts as an empty Entry so the catch path has a value to return.
        var entry = Entry()

        try {
            entry = defaultDeserializer.deserialize(parser, context) as Entry
        } catch (e: Exception) {
            crashManager.reportNonfatal(e, "EntryDeserializer")
        }

        return entry
    }

    override fun resolve(context: DeserializationContext?) {
        (defaultDeserializer as ResolvableDeserializer).resolve(context)
    }
}
