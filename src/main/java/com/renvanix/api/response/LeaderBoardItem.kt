/*
 * Holds one leaderboard row: an optional user, numeric standing values, and win, loss and push
 * counts, all with defaults.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName
import com.renvanix.model.UserHandle

data class LeaderBoardItem(
    val user: UserHandle? = null,
    val value: Float = 0f,
    val bankroll: Float = 0f,
    val prizePool: Float = 0f,
    val rank: Int = 0,
    var wins: Int = 0,
    var loss: Int = 0,
    var push: Int = 0,
    @SerializedName("win_pct")
    var winPct: Double? = 0.0
)
