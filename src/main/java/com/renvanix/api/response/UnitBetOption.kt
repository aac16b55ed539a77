/*
 * Pairs a bet amount with optional label text.
 */
package com.renvanix.api.response

import java.io.Serializable

import kotlin.math.roundToInt

data class UnitBetOption(
    private val value: Float,
    val text: String? = null):Serializable {

    /**
     * For example, 2.5 rounds to 3.
     */
    val unit: Int
        get() = value.roundToInt()
}
