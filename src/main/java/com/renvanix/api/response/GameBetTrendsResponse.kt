/*
 * Wraps a success flag, a game id read from JSON key game_id, and optional analysis.
 */
package com.renvanix.api.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GameBetTrendsResponse(val success: Boolean, @SerializedName("game_id") val gameId: Long, val gameAnalysis: GameAnalysis?)
