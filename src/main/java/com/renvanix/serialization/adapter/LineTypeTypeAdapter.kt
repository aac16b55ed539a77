/*
 * Adapts LineType for Gson. Serialization writes the value's toString text, and deserialization
 * passes the raw JSON string straight to LineType.fromServer, which owns the mapping.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.betting.LineType
import java.lang.reflect.Type

class LineTypeTypeAdapter : JsonSerializer<LineType>, JsonDeserializer<LineType> {
    override fun serialize(
        src: LineType,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): LineType {
        // No exception is caught here, so a failure in asString or fromServer aborts the
        // surrounding parse.
        return LineType.fromServer(json.asString)
    }
}
