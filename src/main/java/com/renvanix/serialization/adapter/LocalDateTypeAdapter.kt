/*
 * Reads Joda LocalDate values from JSON as either a dashed date string or an epoch-millisecond
 * number, both interpreted in Util.timeZone. It writes them back with LocalDate.toString. Any
 * parse failure is logged and replaced by the current date instead of being thrown.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.util.Util
import java.lang.reflect.Type
import org.joda.time.LocalDate
import timber.log.Timber

class LocalDateTypeAdapter : JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {
    override fun serialize(
        src: LocalDate,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): LocalDate {
        val date = json.asString
        val localDate: LocalDate
        try {
            // a dashed string is cut to its first 10 characters (the date part), otherwise epoch millis
            localDate = if (date.contains('-'))
                // A dashed value shorter than 10 characters makes substring throw, and the catch
                // below then turns that into the current date.
                LocalDate(date.substring(0, 10), Util.timeZone) else
                LocalDate(json.asLong, Util.timeZone)
        } catch (e: Exception) {
            Timber.w("parsing local date: ${json.asString}", e)
            // LocalDate() is today's date in the default time zone, not Util.timeZone, so a
            // malformed value silently becomes today.
            return LocalDate()
        }
        return localDate
    }
}
