/*
 * Turns a game-status string from JSON into a GameStatus and writes one back as its toString text.
 * Reading lowercases the text, tries exact spellings first, then prefix checks, and maps anything
 * unmatched to GameStatus.None.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.game.GameStatus
import java.lang.reflect.Type
import java.util.Locale
import timber.log.Timber

class GameStatusTypeAdapter : JsonSerializer<GameStatus>, JsonDeserializer<GameStatus> {
    override fun serialize(
        src: GameStatus,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): GameStatus {
        // Locale.ROOT keeps lowercasing independent of the device language. If asString yields
        // null, the when is skipped and the trailing elvis returns GameStatus.None.
        return json.asString?.lowercase(Locale.ROOT)?.let {
            when (it) {
                "scheduled" -> GameStatus.Scheduled
                "in-progress", "in_progress" -> GameStatus.InProgress
                "complete" -> GameStatus.Complete
                "postponed" -> GameStatus.Postponed
                else -> {
                    // Prefix checks let longer spellings map too. For example, "Halftime"
                    // lowercases to "halftime", starts with "half" and yields Halftime. Unmatched
                    // text is logged as a warning before falling back to None.
                    when {
                        it.startsWith("half") -> GameStatus.Halftime
                        it.startsWith("delay") -> GameStatus.Delayed
                        it.startsWith("suspend") -> GameStatus.Suspended
                        it.startsWith("cancel") -> GameStatus.Cancelled
                        else -> {
                            Timber.w("unknown game status: $it")
                            GameStatus.None
                        }
                    }
                }
            }
        } ?: GameStatus.None
    }
}
