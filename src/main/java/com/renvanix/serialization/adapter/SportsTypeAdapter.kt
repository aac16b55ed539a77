/*
 * Converts Sport values to and from JSON strings. Writing emits toString, and reading picks the
 * constant whose name matches ignoring case. Unmatched text becomes Sport.unknown after an
 * error-level log.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.Sport
import java.lang.reflect.Type
import timber.log.Timber

class SportsTypeAdapter : JsonSerializer<Sport>, JsonDeserializer<Sport> {
    override fun serialize(
        src: Sport,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): Sport {
        val asString: String? = json.asString
        var sport: Sport? = null
        for (sportTypes in Sport.values()) {
            if (sportTypes.name.equals(asString, ignoreCase = true)) {
                sport = sportTypes
                break
            }
        }
        // sport is still null only when no name matched, including a null input. The miss is
        // logged with Timber.e, not a warning, before falling back to unknown.
        if (sport == null) {
            Timber.e("No SportType found for: ${json.asString}")
            sport = Sport.unknown
        }
        return sport
    }
}
