/*
 * The serializable base for each sport's game state, where scores, per-period points and ticker
 * text are all read through the nested stats object. Assigning game calls gameInitializedHook,
 * which subclasses can override. Accessors fall back to zero, an empty list or an empty string
 * when any link in the chain is null. Period and the ticker fields have private setters, so
 * outside code cannot assign them.
 */
package com.renvanix.model.game

import com.google.gson.annotations.SerializedName
import com.renvanix.model.Game
import java.io.Serializable
import kotlin.math.max

open class GameState(val type: String) : Serializable {

    var game: Game? = null
        set(value) {
            // The value is stored before the hook runs, so an override already sees the new game.
            field = value
            gameInitializedHook()
        }

    open fun gameInitializedHook() {}

    open var stats: TeamStats? = null
    var period: Period? = null
        private set
    val gameStatusTicker: String
        get() = statusTicker ?: ""

    /**
     * Returns null when stats, the team, its periods or the index is missing; getOrNull stops an
     * out-of-range index from throwing.
     */
    fun getAwayPointsForPeriod(periodIdx: Int) = stats?.awayStats?.period?.getOrNull(periodIdx)?.points
    fun getHomePointsForPeriod(periodIdx: Int) = stats?.homeStats?.period?.getOrNull(periodIdx)?.points

    val awayTotalPoints: Int
        get() = stats?.awayStats?.totalPoints ?: 0

    val homeTotalPoints: Int
        get() = stats?.homeStats?.totalPoints ?: 0

    protected val homePeriods: List<Period>
        get() = stats?.homeStats?.period ?: emptyList()

    protected val awayPeriods: List<Period>
        get() = stats?.awayStats?.period ?: emptyList()

    val homeStats: GameStateStats?
        get() = stats?.homeStats

    val awayStats: GameStateStats?
        get() = stats?.awayStats

    @SerializedName("gameStatusTicker")
    var statusTicker: String? = null
        private set
    var gameStateTicker: String? = null
        private set
    var gameDetailsTicker: String? = null
        private set
    var gameDetailTickerAttributes: List<DetailTickerAttribute>? = null
        private set
    var gameScoreTicker: String? = null
        private set

    /**
     * Uses the away team's period name first and the home team's when that is blank; for example,
     * an away number of null and a home number of "1st" give "1ST".
     */
    open fun getHeadingForPeriod(period: Int) : String {
        val heading = awayStats?.period?.getOrNull(period)?.number?.toUpperCase() ?: ""
        if (heading.isBlank()) {
            return homeStats?.period?.getOrNull(period)?.number?.toUpperCase() ?: ""
        }
        return heading
    }

    /**
     * Takes the longer of the two lists, so uneven period counts still keep every period.
     */
    val numberOfPeriods : Int
        get() = max(homePeriods.size, awayPeriods.size)

    inner class DetailTickerAttribute(val attributes: Map<String, String>? = null, val startIndex: Int = 0, val length: Int = 0) : Serializable

    inner class Period(var number: String? = null, val points: Int? = 0, val half: String? = null) : Serializable
}
