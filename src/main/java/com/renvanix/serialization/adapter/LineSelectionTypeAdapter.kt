/*
 * Converts between LineSelection constants and their JSON string form. Writing uses toString, and
 * reading finds the constant whose name matches the text ignoring case, falling back to
 * LineSelection.None with a warning log.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.betting.LineSelection
import java.lang.reflect.Type
import timber.log.Timber

class LineSelectionTypeAdapter : JsonSerializer<LineSelection>, JsonDeserializer<LineSelection> {
    override fun serialize(
        src: LineSelection,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): LineSelection {
        val asString: String? = json.asString
        var sport: LineSelection? = null
        // The linear scan over values() stops at the first name match, so "NONE" and "none" both
        // give the constant None. A null string equals no name and reaches the fallback below.
        for (sportTypes in LineSelection.values()) {
            if (sportTypes.name.equals(asString, ignoreCase = true)) {
                sport = sportTypes
                break
            }
        }
        if (sport == null) {
            Timber.w("No LineSelection found for: ${json.asString}")
            sport = LineSelection.None
        }
        return sport
    }
}
