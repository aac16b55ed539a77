package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.util.Util
import java.lang.reflect.Type
import org.joda.time.DateTime

/**
 * Writes DateTime through toString(); it is read back by the formatted-date branch because that
 * text contains '-'.
 */
class DateTimeTypeAdapter : JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
    override fun serialize(src: DateTime, srcType: Type, context: JsonSerializationContext) = JsonPrimitive(src.toString())

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): DateTime {
        // A value containing '-' is parsed as a formatted date, anything else as a timestamp; both use the app time zone
        return if(json.asString.contains('-')){
            // The '-' test also catches negative numbers such as "-1000", which are then parsed as
            // date text rather than as a timestamp.
            DateTime(json.asString, Util.timeZone)
        } else {
            // A numeric value is taken as epoch milliseconds.
            DateTime(json.asLong, Util.timeZone)
        }
    }
}
