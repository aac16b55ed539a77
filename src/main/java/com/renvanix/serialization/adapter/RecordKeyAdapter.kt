/*
 * Reads RecordKey constants from JSON by case-insensitive name match and writes them as their
 * toString text.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.RecordKey
import java.lang.reflect.Type

class RecordKeyAdapter : JsonSerializer<RecordKey>, JsonDeserializer<RecordKey> {
    override fun serialize(
        src: RecordKey,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): RecordKey {
        val asString: String? = json.asString
        // unknown stays the result when nothing matches, so unrecognized text is absorbed without
        // an error or log. The scan stops at the first name that equals the input ignoring case.
        var record: RecordKey = RecordKey.unknown
        for (records in RecordKey.values()) {
            if (records.name.equals(asString, ignoreCase = true)) {
                record = records
                break
            }
        }
        return record
    }

}
