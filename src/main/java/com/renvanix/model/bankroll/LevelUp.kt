/*
 * Serializable level-up reward; the two body vars stay outside data-class equality, copy and
 * toString.
 */
package com.renvanix.model.bankroll

import java.io.Serializable

data class LevelUp(
    val bankrollRewardAmount: Int = 0,
    val info: String? = null,
    val betLimit: Float? = null,
    val features: List<BankrollFeatureItem>? = null,
): Serializable {
    var levelProgressDifference: Float = 0f
    var popupShown: Boolean = false

}
