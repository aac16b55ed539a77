/*
 * Maps a season-type string from JSON to a GameType and writes a GameType back as its toString
 * text. It classifies by prefix, with regular season as the default for null.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.game.GameType
import java.lang.reflect.Type
import java.util.Locale

class GameTypeTypeAdapter : JsonSerializer<GameType>, JsonDeserializer<GameType> {
    override fun serialize(
        src: GameType,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): GameType {
        // A plain let, not ?.let, passes a null string into the when, where it counts as
        // RegularSeason. For example, "Week-3" becomes "week-3" and is RegularSeason, "Pre-2" is
        // PreSeason, and any other text falls to PostSeason.
        return json.asString?.lowercase(Locale.getDefault()).let {
            when {
                it == null || it.startsWith("regular") || it.startsWith("week-") -> GameType.RegularSeason
                it.startsWith("pre-") -> GameType.PreSeason
                else -> GameType.PostSeason
            }
        }
    }
}
