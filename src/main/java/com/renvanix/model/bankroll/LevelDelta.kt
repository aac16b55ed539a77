/*
 * Holds a level number paired with a float progress value.
 */
package com.renvanix.model.bankroll

data class LevelDelta(
    val level: Int,
    val progress: Float
)
