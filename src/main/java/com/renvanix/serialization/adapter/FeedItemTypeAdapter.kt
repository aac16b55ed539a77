/*
 * Reads and writes FeedItemType as a JSON string, with Unknown for values that no constant names.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.FeedItemType
import java.lang.reflect.Type

class FeedItemTypeAdapter  : JsonSerializer<FeedItemType>, JsonDeserializer<FeedItemType> {

    override fun serialize(src: FeedItemType, srcType: Type, context: JsonSerializationContext) = JsonPrimitive(src.toString())

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): FeedItemType {
        val jsonString = json.asString

        // forEach is inline, so the return inside the lambda leaves deserialize at the first
        // case-insensitive name match.
        FeedItemType.values().forEach {
            if(it.name.equals(jsonString, true)){
                return it
            }
        }

        // Reached when nothing matched; unlike the betting status adapter, no warning is logged.
        return FeedItemType.Unknown
    }
}
