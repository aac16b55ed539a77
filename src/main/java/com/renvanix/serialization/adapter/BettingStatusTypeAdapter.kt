/*
 * Reads and writes BettingStatus as a JSON string, defaulting unrecognised values to None.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.BettingStatus
import java.lang.reflect.Type
import timber.log.Timber

class BettingStatusTypeAdapter  : JsonSerializer<BettingStatus>, JsonDeserializer<BettingStatus> {

    override fun serialize(src: BettingStatus, srcType: Type, context: JsonSerializationContext) = JsonPrimitive(src.toString())

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): BettingStatus {
        val content = json.asString
        // The name match ignores case, so "none", "NONE" and "None" all give BettingStatus.None;
        // the first matching constant wins.
        var status = BettingStatus.values().firstOrNull() { it.name.equals(content, ignoreCase = true) }

        // Unmatched text is logged as a warning and mapped to None rather than failing the whole
        // parse.
        if(status == null){
            Timber.w("No BettingStatus found for: ${json.asString}")
            status = BettingStatus.None
        }

        return status
    }
}
