/*
 * Reads and writes GamePossession as a JSON string, falling back to None for unknown values.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.game.GamePossession
import java.lang.reflect.Type

class GamePossessionTypeAdapter  : JsonSerializer<GamePossession>, JsonDeserializer<GamePossession> {

    override fun serialize(src: GamePossession, srcType: Type, context: JsonSerializationContext) = JsonPrimitive(src.toString())

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): GamePossession {
        val jsonString = json.asString

        // Compares names ignoring case and returns from deserialize at the first hit through the
        // inline forEach, so "NONE" yields GamePossession.None.
        GamePossession.values().forEach {
            if(it.name.equals(jsonString, true)){
                return it
            }
        }

        // Silent fallback: no log entry is written for unmatched text.
        return GamePossession.None
    }
}
