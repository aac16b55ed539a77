/*
 * Lets Gson read GameState values polymorphically. The factory claims GameState and its
 * subclasses, reads each value into a JSON tree and uses a tag in that tree to pick the concrete
 * state class. Writing, and any tag it does not recognise, go to the adapter Gson would otherwise
 * use for the requested type.
 */
package com.renvanix.serialization.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.renvanix.model.game.GameState
import com.renvanix.model.game.GameStateBaseball
import com.renvanix.model.game.GameStateBasketball
import com.renvanix.model.game.GameStateFighting
import com.renvanix.model.game.GameStateFootball
import com.renvanix.model.game.GameStateHockey
import com.renvanix.model.game.GameStateSoccer

class GameStateTypeAdapter : TypeAdapterFactory {

    override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        return when {
            // isAssignableFrom also matches every subclass, so lookups for GameStateFootball and
            // the others come here too; returning null for other types lets Gson try its remaining
            // factories.
            GameState::class.java.isAssignableFrom(type.rawType) -> stateAdapter(gson, type)
            else -> null
        }
    }

    private fun <T> stateAdapter(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                // getDelegateAdapter skips this factory, so the lookup cannot return this adapter
                // again and recurse; the requested type, not the value's runtime class, picks the
                // delegate.
                gson.getDelegateAdapter(this@GameStateTypeAdapter, type).write(out, value)
            }
            override fun read(input: JsonReader): T? {
                // Parsing the whole element into a tree lets the adapter inspect one field before
                // choosing a delegate, which a forward-only reader could not rewind to do; a
                // non-object element throws from asJsonObject.
                val json = Streams.parse(input)
                if (json.isJsonNull) return null
                // The "type" field selects the concrete game state class
                val typeString = json?.asJsonObject?.get("type")?.asString

                // A missing field gives a null tag and, like any unlisted tag, falls to the else
                // branch with the originally requested type.
                return when (typeString) {
                    "footballState" -> gson.getDelegateAdapter(this@GameStateTypeAdapter, object : TypeToken<GameStateFootball>() {}).fromJsonTree(json) as T
                    "nhlState" -> gson.getDelegateAdapter(this@GameStateTypeAdapter, object : TypeToken<GameStateHockey>() {}).fromJsonTree(json) as T
                    "basketballState" -> gson.getDelegateAdapter(this@GameStateTypeAdapter, object : TypeToken<GameStateBasketball>() {}).fromJsonTree(json) as T
                    "soccerState" -> gson.getDelegateAdapter(this@GameStateTypeAdapter, object : TypeToken<GameStateSoccer>() {}).fromJsonTree(json) as T
                    "mlbState" -> gson.getDelegateAdapter(this@GameStateTypeAdapter, object : TypeToken<GameStateBaseball>() {}).fromJsonTree(json) as T
                    "boxingState" -> gson.getDelegateAdapter(this@GameStateTypeAdapter, object : TypeToken<GameStateFighting>() {}).fromJsonTree(json) as T
                    else -> gson.getDelegateAdapter(this@GameStateTypeAdapter, type).fromJsonTree(json)
                }
            }
        }
    }
}
