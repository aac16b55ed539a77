/*
 * Converts AuthType to and from a JSON string, writing toString() and reading by lowercased name
 * with a logged fallback.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.model.AuthType
import java.lang.reflect.Type
import java.util.Locale
import timber.log.Timber

class AuthTypeAdapter : JsonSerializer<AuthType>, JsonDeserializer<AuthType> {
    override fun serialize(
        src: AuthType,
        srcType: Type,
        context: JsonSerializationContext
    ) = JsonPrimitive(src.toString())

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): AuthType {
        // Lowercases with the default locale and then compares exactly against enum names, so
        // "EMAIL" becomes "email" and matches AuthType.email, while a constant whose name contains
        // capitals can never match.
        val srcEnum = json.asString?.lowercase(Locale.getDefault())
        var result = AuthType.values().firstOrNull { it.name == srcEnum }

        if (result == null) {
            result = AuthType.email
            Timber.w("Unknown AuthType: $srcEnum")
        }

        return result!!
    }
}
