/*
 * Describes one labelled matchup stats section as an immutable value, where every field except
 * label defaults to null.
 */
package com.renvanix.ui.game.matchup.uiModel

data class MatchUpStatsUiModel(
    val label: String,
    val leftName: String? = null,
    val rightName: String? = null,
    val toggles: List<String>? = null,
    val matchUpStatsUiModelItems : List<MatchUpStatsUiModelItems>? =null,
    val matchUpStatsUiModelItemsLeft  : List<MatchUpStatsUiModelItems>? =null,
    val matchUpStatsUiModelItemsRight : List<MatchUpStatsUiModelItems>? =null)
