/*
 * Adapts LineScope for Gson. Writing emits the value's toString text, and reading hands the raw
 * JSON string to LineScope.fromServer, so all parsing rules and any handling of unknown text live
 * there.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.betting.LineScope
import java.lang.reflect.Type

class LineScopeTypeAdapter : JsonSerializer<LineScope>, JsonDeserializer<LineScope> {
    override fun serialize(
        src: LineScope,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): LineScope {
        // Nothing here catches failures, so an exception from asString or fromServer propagates
        // out of the surrounding Gson parse.
        return LineScope.fromServer(json.asString)
    }
}
