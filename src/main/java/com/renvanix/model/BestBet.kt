/*
 * Models one best-bet recommendation deserialized by Gson, holding its game, scope, line type and
 * a history of lines. After deserialization, deserializationPostProcess must run to link every
 * line back to this bet and fill derived fields. Display helpers then build pick and side labels
 * from the game and those lines. Equality and hashing use only the id.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.extensions.relativeDate
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import java.io.Serializable
import org.joda.time.DateTime

data class BestBet(
        @SerializedName("locusID")
        val id: Int,
        @SerializedName("gameID")
        val gameId: String,
        @SerializedName("scopeType")
        val lineScope: LineScope,
        val lineType: LineType,
        val game: Game,
        private val lines: List<BestBetLine>? = null,
        val criticalLine: BestBetLine? = null,
        val currentLine: BestBetLine? = null,
        var isExpanded: Boolean = false
) : Serializable, PostProcess {

    /**
     * Recomputed on each access: lines sorted newest first, or an empty list when none were
     * deserialized.
     */
    val betLines: List<BestBetLine>
        get() = lines?.sortedByDescending { it.created } ?: emptyList()

    override fun deserializationPostProcess() {
        criticalLine?.bestBet = this
        currentLine?.bestBet = this
        // Walks lines in stored order, not the sorted order, carrying the previous line's created
        // date. The first line gets "current" if the game has not started, otherwise "closing".
        // Each later line gets the relative date between the previous line's creation and its own.
        // The fold's result is discarded.
        lines?.fold<BestBetLine, DateTime?>(null) { previousDate, line ->
            line.bestBet = this
            line.pickPercent = criticalLine?.pickPercent
            line.duration = if(previousDate == null) {
                if(game.startDate.isAfterNow) "current" else "closing"
            }
            else previousDate.relativeDate(line.created)
            line.created
        }
    }

    /**
     * Shows the actual pick only when a critical line exists and the user is subscribed or the
     * game is complete. It prefixes the team short name when there is one. Otherwise it falls back
     * to a generic scope and type label ending in "Bet".
     */
    val pickText: String get(){
        if(criticalLine != null && (Session.user.hasBestBetsSubscription || game.isComplete)) {
            return criticalLine.pickTeam?.let { "${it.shortName} ${criticalLine.pickNoOddsDisplay}" }
                    ?: criticalLine.pickNoOddsDisplay
        }
        return "${lineScope.labelShort(game)} ${lineType.label(game)} Bet"
    }

    /**
     * Total-type lines label their two sides OVER and UNDER; every other type uses the home and
     * away team short names, in that order.
     */
    val nameDisplay get() = when(lineType) {
        LineType.OverUnder, LineType.TeamTotal, LineType.TeamTotalHome, LineType.TeamTotalAway -> "OVER" to "UNDER"
        else -> game.homeTeam.shortName to game.awayTeam.shortName
    }

    fun getNameDisplayWithGame(game: Game): Pair<String, String> {
        return "${game.homeTeam.shortName} ${currentLine?.getPickNoOddsNoTeam(true)}" to "${game.awayTeam.shortName} ${currentLine?.getPickNoOddsNoTeam(false)}"
    }

    /**
     * True exactly for the line types whose sides are named by teams in nameDisplay.
     */
    val isSetLogo: Boolean get() = lineType.let {
        it != LineType.OverUnder && it != LineType.TeamTotal && it != LineType.TeamTotalHome && it != LineType.TeamTotalAway
    }

    /**
     * Bets with the same id are equal even if their lines or isExpanded differ, consistent with
     * hashCode returning id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BestBet

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id
    }

    override fun toString(): String {
        return "BestBet(id=$id, gameId=$gameId, lineScope=$lineScope, lineType=$lineType, game=$game, lines=$lines, criticalLine=$criticalLine, currentLine=$currentLine, isExpanded=$isExpanded)"
    }

}
