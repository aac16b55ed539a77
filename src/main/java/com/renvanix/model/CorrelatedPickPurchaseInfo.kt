/*
 * Serializable purchase details of a pick, read from its "purchase" field.
 */
package com.renvanix.model

import java.io.Serializable

data class CorrelatedPickPurchaseInfo(
        val sku: String,
        val bankroll: Int,
        val free: Boolean
) : Serializable
