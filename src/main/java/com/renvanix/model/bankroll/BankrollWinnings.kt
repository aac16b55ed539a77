/*
 * Serializable record of winnings, pick count and start, plus a shown-popup flag.
 */
package com.renvanix.model.bankroll

import java.io.Serializable

data class BankrollWinnings(
    val amount: Float,
    val picks: Int,
    val since: String?
): Serializable{
    var popupShown: Boolean = false

}
