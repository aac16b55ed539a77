/*
 * Holds one user's betting statistics, with snake_case JSON keys mapped to fields through Gson's
 * SerializedName and most fields optional. League sits in the class body rather than the
 * constructor, so it is set after creation and left out of data-class equality and copy.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserStats(
    @SerializedName("avg_wager") val avgWager: Double? = null,
    @SerializedName("win_pct") val winPct: Double? = null,
    @SerializedName("at_risk") val atRisk: Double? = null,
    val loss: Int = 0,
    val bets: Int? = null,
    val plays: Int? = null,
    @SerializedName("weighted_win_pct") val weightedWinPct: Double? = null,
    @SerializedName("z_score") val zScore: Float? = null,
    val roi: Double? = null,
    val net: Double? = null,
    val wagered: Double? = null,
    val push: Int = 0,
    val wins: Int = 0,
    @SerializedName("avg_net") val avgNet: Double? = null,
    val totalBankrollWagered: Double? = null,
    val avgBankrollWagered: Double? = null,
    val avgNetBankroll: Double? = null,
    val netBankroll: Double? = null,
    val bankrollAtRisk: Double? = null
): Serializable {

    var league: League? = null

    /**
     * Formats as wins-losses-pushes: 7 wins, 3 losses and 1 push give "7-3-1".
     */
    fun getRecord(): String = String.format("%d-%d-%d", wins, loss, push)
}
