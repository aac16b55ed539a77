/*
 * Immutable state for one game's bet-trends view: an unlock flag, label text and per-side scores.
 */
package com.renvanix.ui.game.feed.uiModel

import com.renvanix.model.Game

data class GameBetTrendsUiModel(
    val isUnlocked: Boolean,
    val game: Game,
    val setTeamLabel: Boolean,
    val atsRecordLabel: String,
    val atsRankLabel: String,
    val coverLabel: String,
    val homeScore: GameBetTrendsScoreUiModel?,
    val awayScore: GameBetTrendsScoreUiModel?,
)
