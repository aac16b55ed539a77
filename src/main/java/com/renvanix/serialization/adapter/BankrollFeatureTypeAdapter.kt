/*
 * Maps BankrollFeature to its enum name in JSON and reads it back through
 * BankrollFeature.fromString.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.bankroll.BankrollFeature
import java.lang.reflect.Type

class BankrollFeatureTypeAdapter : JsonSerializer<BankrollFeature>, JsonDeserializer<BankrollFeature> {

    /**
     * A null source writes an empty string instead of JSON null.
     */
    override fun serialize(src: BankrollFeature?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonPrimitive {
        return JsonPrimitive(src?.name ?: "")
    }

    /**
     * A null element is passed on as an empty string; how unmatched text is resolved is left to
     * fromString.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BankrollFeature {
        return BankrollFeature.fromString(json?.asString ?: "")
    }
}
