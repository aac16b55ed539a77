/*
 * Holds one game's betting sentiment (odds, picker counts, pick shares, units, line details) and
 * turns it into display strings. The line type decides the labels: over/under and team-total lines
 * name the sides UNDER and OVER, and every other line type uses the home and away team short
 * names. The consensus figure is always reported for the side holding the majority of top-picker
 * picks.
 */
package com.renvanix.model

import com.renvanix.extensions.percentInt
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import java.io.Serializable

data class Sentiment(
    val gameId: Int,
    val aOdds: Int = 0,
    val bOdds: Int = 0,
    val allPickers: Int = 0,
    val topPickers: Int = 0,
    val allPercent: Float = 0f,
    val topPercent: Float = 0f,
    val currentLine: Int = 0,
    val pickersROI: Float = -1f,
    val lineType: LineType,
    val scopeType: LineScope,
    val misc: Float,
    val homeUnits: Float,
    val awayUnits: Float,
    val lineValues: Int
) : Serializable {
    /**
     * Uses the plural only above 1, so a value of 0 reads "0 LINE VALUE".
     */
    val lineValue: String get() = if (lineValues > 1) "$lineValues LINE VALUES" else "$lineValues LINE VALUE"
    /**
     * Subtracts 1 from the stored ratio, e.g. 1.25 gives 0.25; the default of -1 gives -2.
     */
    val roi get() = pickersROI - 1

    /**
     * The first slot is the home side or UNDER, and the second is the away side or OVER.
     */
    fun nameDisplay(game: Game): Pair<String, String> { // home, away
        return when (lineType) {
            LineType.OverUnder, LineType.TeamTotal, LineType.TeamTotalHome, LineType.TeamTotalAway -> Pair("UNDER", "OVER")
            else -> Pair(game.homeTeam.shortName, game.awayTeam.shortName)
        }
    }

    fun nameDisplayDetails(game: Game): String {
        return when (lineType) {
            LineType.OverUnder, LineType.TeamTotal, LineType.TeamTotalHome, LineType.TeamTotalAway -> "o$misc"
            // Moneyline lines show the first odds value next to the home team instead of misc.
            LineType.MoneyLine -> "${game.homeTeam.shortName} $aOdds"
            else -> "${game.homeTeam.shortName} $misc"
        }
    }

    /**
     * Expects a fraction from 0 to 1 and returns true below one half.
     */
    fun isAwayUnderPick(percent: Float): Boolean {
        return percent < 0.5f
    }

    fun isAwayUnderUnit(percent: Float): Boolean {
        return percent < 2.5f
    }

    val getConsensusPickers: String
        get() = when {
            // Without top pickers it shows N/A; a top share under half is flipped to its
            // complement, e.g. 0.3 shows as 0.7.
            topPickers <= 0 -> "N/A"
            isAwayUnderPick(topPercent) -> (1 - topPercent).percentInt
            else -> topPercent.percentInt
        }
}
