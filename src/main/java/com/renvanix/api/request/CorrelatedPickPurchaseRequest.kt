/*
 * Serializes a pick id under the name "id" with a fixed bankroll purchase type.
 */
package com.renvanix.api.request

import com.google.gson.annotations.SerializedName

class CorrelatedPickPurchaseRequest(
    @SerializedName("id")
    val pickId: Int
) : JsonBodyRequest {
    val purchaseType = "bankroll"
}
