/*
 * Plain mutable holder for one game plus an optional line scope and type; nothing here saves it,
 * and a default starts at LineScope.Unknown with LineType.None.
 */
package com.renvanix.model.filter

import com.renvanix.model.Game
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType

class GameSentimentFilter(var game: Game, var scope: LineScope?, var type: LineType?) {

    companion object {
        private const val key = "betTrendsFilter"

        fun getDefaultFilter(game: Game): GameSentimentFilter {
            return GameSentimentFilter(game,LineScope.Unknown, LineType.None)
        }
    }

    override fun toString(): String {
        return "BetTrendFilter(game=$game, scope=$scope, type=$type')"
    }
}
