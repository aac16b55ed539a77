/*
 * Bundles a last-five section's data: titles, selectable line scopes, positive and negative
 * colors, its games and bar chart visibility.
 */
package com.renvanix.ui.game.matchup.uiModel

import com.renvanix.model.betting.LineScope

data class Last5MatchUp(
        val availableScopes:Set<LineScope>?,
        val title: String,
        val spreadTitle:String,
        val homeTitleScope: String,
        val awayTitleScope:String,
        val positiveColor:Int,
        val negativeColor:Int,
        val games:List<GameUiModel>,
        val isBarChartVisible:Boolean,
        val oppTitle:String
)
