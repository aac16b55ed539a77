/*
 * Pairs a bankroll feature with optional text; isValid is false only for Unknown.
 */
package com.renvanix.model.bankroll

import java.io.Serializable

data class BankrollFeatureItem(
    val key: BankrollFeature,
    val description: String? = null,
): Serializable {
    val isValid: Boolean
        get() = key != BankrollFeature.Unknown
}
