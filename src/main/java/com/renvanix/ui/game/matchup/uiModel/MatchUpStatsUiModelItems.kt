/*
 * One stat row: a label plus away and home values as strings.
 */
package com.renvanix.ui.game.matchup.uiModel

data class MatchUpStatsUiModelItems(val label: String,
                                    val awayValue: String,
                                    val homeValue: String)
