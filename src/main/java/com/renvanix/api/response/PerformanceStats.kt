/*
 * Holds one performance summary of game, pick and wager counts, star and bankroll totals and
 * z-scores, read from JSON where four fields take different keys. The companion looks a summary up
 * by string key, then TimeFrame, and returns an all-zero instance when any level is missing, so
 * callers never get null.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName
import com.renvanix.persistence.TimeFrame
import java.io.Serializable

data class PerformanceStats(
    val nbrGames: Int = 0,
    val nbrPlaysL: Int = 0,
    val nbrPlaysLs: Int = 0,
    val nbrScoredPicks: Int = 0,
    val nbrWagers: Int = 0,

    @SerializedName("nbrWins")
    val wins: Int = 0,

    @SerializedName("nbrLosses")
    val losses: Int = 0,

    @SerializedName("nbrPushes")
    val pushes: Int = 0,
    val nbrAtRisk: Int = 0,
    val totalStarsWagered: Float = 0f,
    val avgStarsWagered: Float = 0f,

    // based on stars
    val netStars: Float = 0f,
    val winPct: Float = 0f,
    val avgNetStars: Float = 0f,
    val roi: Float = 0f,
    val weightedWinPct: Float = 0f,
    val starsAtRisk: Float = 0f,

    val zScoreG: Float = 0f,
    @SerializedName("zScoreL")
    val zScore: Float = 0f,
    val zScoreLs: Float = 0f,
    val zScoreP: Float = 0f,
    val modifiedDt: String? = null,

    // based on bankroll
    val totalBankrollWagered: Float = 0f,
    val avgBankrollWagered: Float = 0f,
    val netBankroll: Float = 0f,
    val avgNetBankroll: Float = 0f,
    val bankrollAtRisk: Float = 0f
) : Serializable {
    companion object {
        fun forLeague(stats: Map<String, Map<TimeFrame, PerformanceStats>>?, id: Int?, timeFrame: TimeFrame = TimeFrame.all): PerformanceStats {
            // The key is "league_" plus the id, so a null id gives "league_null", which finds
            // nothing and falls through to the default.
            stats?.get("league_${id}")?.get(timeFrame)?.let {
                return it
            }

            return PerformanceStats()
        }

        fun forAllLeagues(stats: Map<String, Map<TimeFrame, PerformanceStats>>?, timeFrame: TimeFrame = TimeFrame.all): PerformanceStats {
            stats?.get("allLeagues")?.get(timeFrame)?.let {
                return it
            }

            return PerformanceStats()
        }
    }
    val record: String
        get() {
            // Example: 3 wins, 1 loss and 0 pushes give "3-1-0", while all zeros show "-" instead
            // of "0-0-0".
            return if (wins == 0 && losses == 0 && pushes == 0) {
                "-"
            } else {
                "$wins-$losses-$pushes"
            }
        }

    enum class Mode {
        bankroll, stars
    }
}
