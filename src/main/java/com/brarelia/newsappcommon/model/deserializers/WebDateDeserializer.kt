/*
 * Converts a JSON date value into a java.util.Date, accepting integer epoch milliseconds,
 * Microsoft "/Date(ms)/" strings and ISO-8601 strings that carry a zone. Every string goes through
 * dateStringToEpochMs, where 0 marks empty or unparseable input and is then mapped to null.
 */
package com.brarelia.newsappcommon.model.deserializers

import android.text.TextUtils
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonTokenId
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.brarelia.newsappcommon.instrumentation.NBCLog
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeParseException
import java.util.Date

class WebDateDeserializer : StdDeserializer<Date>(Date::class.java) {

    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): Date? {
        return when (jp.currentTokenId) {
            JsonTokenId.ID_NUMBER_INT -> Date(jp.longValue)
            JsonTokenId.ID_STRING -> {
                val epochMs = dateStringToEpochMs(jp.text)
                // Because 0 is the failure marker, a string that really denotes the epoch instant
                // also comes back as null.
                return when (epochMs) {
                    0L -> null
                    else -> Date(epochMs)
                }
            }
            else -> null
        }
    }

    private fun dateStringToEpochMs(s: String): Long {
        return when {
            TextUtils.isEmpty(s) -> 0L
            isMicrosoftDateString(s) -> microsoftDateStringToEpochMs(s)
            else -> iso8601DateStringToEpochMs(s)
        }
    }

    private fun isMicrosoftDateString(s: String): Boolean {
        return s.startsWith("/Date(")
    }

    private fun iso8601DateStringToEpochMs(s: String): Long {
        return when {
            TextUtils.isEmpty(s) -> 0L
            else -> try {
                // ZonedDateTime.parse needs an offset or zone in the text, and toEpochMilli throws
                // ArithmeticException when the instant does not fit in a long of milliseconds.
                ZonedDateTime.parse(s).toInstant().toEpochMilli()
            } catch (pe: DateTimeParseException) {
                NBCLog.w("DEBUG", "Error parsing ISO-8601 date string: $s", pe)
                0L
            } catch (ae: ArithmeticException) {
                NBCLog.w("DEBUG", "Overflow in expressing ISO-8601 date string as long: $s", ae)
                0L
            }
        }
    }

    private fun microsoftDateStringToEpochMs(s: String): Long {
        try {
            // Captures the optionally signed digits after "/Date(", so
            // "/Date(1500000000000+0000)/" yields 1500000000000; no match gives 0, and digits too
            // long for a Long raise NumberFormatException.
            val regex = Regex("\\/Date\\((-?[0-9]+).*/")
            return regex.find(s)?.groups?.get(1)?.value?.toLong() ?: 0
        } catch (e: NumberFormatException) {
            NBCLog.w("DEBUG", "Failed to parse microsoft date: $s", e)
            return 0
        }
    }
}
