/*
 * Baseball state that adds base runners, the ball and strike count and outs to the shared score
 * data. Hit and error counts fall back to zero when stats are missing.
 */
package com.renvanix.model.game

import com.renvanix.R
import com.renvanix.util.Util

/**
 * Holds detailed information about a baseball game
 */
class GameStateBaseball(type: String,
                        val runnerOnFirst: Boolean = false,
                        val runnerOnSecond: Boolean = false,
                        val runnerOnThird: Boolean = false,
                        private val outs: Int = 0,
                        private val ballCount: Int = 0,
                        private val strikeCount: Int = 0) : GameState(type) {

    fun getAwayHitCount() = awayStats?.hitCount ?: 0
    fun getAwayErrorCount() = awayStats?.errorCount ?: 0
    fun getHomeHitCount() = homeStats?.hitCount ?: 0
    fun getHomeErrorCount() = homeStats?.errorCount ?: 0
    fun getInning() = period?.number

    /**
     * Joins half and number; for example, "Top" and "5" give "Top 5", and if either is missing the
     * result is an empty string.
     */
    val inningDetail: String
        get() = period?.let { _ ->
            if (period?.half != null && period?.number != null) {
                String.format("%s %s", period?.half, period?.number)
            } else {
                ""
            }
        } ?: ""

    /**
     * Only in-progress games get a value, formatted as balls-strikes, then outs, then the out
     * label; for example, 2 balls, 1 strike and 1 out give "2-1 1" plus the label.
     */
    val gameStateShortStatus: String?
        get() = game?.let {
            if (it.status == GameStatus.InProgress) {
                String.format("%d-%d %d %s", ballCount, strikeCount, outs, Util.string(R.string.scores_mlb_out_lbl))
            } else {
                null
            }
        } ?: null
}
