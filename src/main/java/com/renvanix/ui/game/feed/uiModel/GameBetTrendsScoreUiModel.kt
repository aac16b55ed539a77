/*
 * Immutable holder for one team's scoring figures and text fields, compared by value.
 */
package com.renvanix.ui.game.feed.uiModel

data class GameBetTrendsScoreUiModel(
    val pointsFor: Double,
    val pointAgainst: Double,
    val volatility: Double,
    val ats: String,
    val atsPercent: Float,
    val rank: String,
    val currentLine: String,
)
