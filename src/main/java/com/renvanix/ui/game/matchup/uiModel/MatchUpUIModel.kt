/*
 * Bundles stats sections with home, away and meeting Last5MatchUp values, none nullable.
 */
package com.renvanix.ui.game.matchup.uiModel

data class MatchUpUIModel(
    val matchUpStatsUiModel: List<MatchUpStatsUiModel>,
    val homeLast5MatchUp: Last5MatchUp,
    val awayLast5MatchUp: Last5MatchUp,
    val meetingLast5MatchUp: Last5MatchUp,
)
