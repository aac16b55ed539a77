/*
 * Maps PushNotification constants to and from JSON strings. Writing uses toString, and reading
 * returns the constant whose name equals the text ignoring case.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.global.PushNotification
import java.lang.reflect.Type

class PushNotificationTypeAdapter : JsonSerializer<PushNotification>,
    JsonDeserializer<PushNotification> {
    override fun serialize(
        src: PushNotification,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): PushNotification {
        val asString: String? = json.asString
        // NFL is the default when no name matches, so an unrecognized or null string deserializes
        // as NFL without any log. For example, "nfl" and "zzz" both give NFL.
        var notification: PushNotification = PushNotification.NFL
        for (notifications in PushNotification.values()) {
            if (notifications.name.equals(asString, ignoreCase = true)) {
                notification = notifications
                break
            }
        }
        return notification
    }

}
