/*
 * Maps a string to a bankroll feature by case-insensitive name, falling back to Unknown.
 */
package com.renvanix.model.bankroll

enum class BankrollFeature{
    ModifyUnits,
    Unknown;

    companion object {
        fun fromString(str: String): BankrollFeature {
            return BankrollFeature.values().find { it.name.equals(str, true) } ?: Unknown
        }
    }
}
