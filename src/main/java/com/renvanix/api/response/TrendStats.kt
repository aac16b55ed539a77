/*
 * Parsed statistics for one trend. The odds feed Trend.odds, and the annotations map its
 * snake-case JSON keys.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName

data class TrendStats(
    val odds: Odds?,
    @SerializedName("points_for")
    val pointsFor: Double,
    @SerializedName("point_against")
    val pointsAgainst: Double,
    val volatility: Double,
    val ats: String,
    @SerializedName("ats_percent")
    val atsPercent: Float,
    val units: String)
