/*
 * Adapts PickPeriod for Gson through its server wire value. Writing emits serverValue, and reading
 * lowercases the JSON string and looks it up with PickPeriod.from.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.PickPeriod
import java.lang.reflect.Type
import java.util.Locale

class PickPeriodAdapter : JsonSerializer<PickPeriod>, JsonDeserializer<PickPeriod> {
    override fun serialize(
        src: PickPeriod,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.serverValue)
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): PickPeriod {
        // Lowercasing here means PickPeriod.from only has to recognize lowercase text; for
        // example, "ABC" reaches it as "abc".
        return PickPeriod.from(json.asString.lowercase(Locale.getDefault()))
    }
}
