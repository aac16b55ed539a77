/*
 * Holds one past game's display values: cover figures, spread, opponent, score and date.
 */
package com.renvanix.ui.game.matchup.uiModel

data class GameUiModel(
        val homeCover: Double?,
        val awayCover: Double,
        val spreadPoint: String,
        val oppTeam: String,
        val score: String,
        val date: String
)
