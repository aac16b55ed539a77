/*
 * Maps PurchaseCategory to and from JSON text. Writing uses toString, while reading matches the
 * string against each constant's serverValue, not its name, ignoring case.
 */
package com.renvanix.serialization.adapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.renvanix.api.response.PurchaseCategory
import java.lang.reflect.Type

class PurchaseCategoryTypeAdapter :
    JsonSerializer<PurchaseCategory>, JsonDeserializer<PurchaseCategory> {
    override fun serialize(
        src: PurchaseCategory,
        srcType: Type,
        context: JsonSerializationContext
    ): JsonPrimitive {
        return JsonPrimitive(src.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): PurchaseCategory {
        val asString: String? = json.asString
        // bankroll is kept when no serverValue matches, so unknown or null text becomes bankroll
        // with no log. The loop takes the first match it finds.
        var category: PurchaseCategory = PurchaseCategory.bankroll
        for (categories in PurchaseCategory.values()) {
            if (categories.serverValue.equals(asString, ignoreCase = true)) {
                category = categories
                break
            }
        }
        return category
    }

}
