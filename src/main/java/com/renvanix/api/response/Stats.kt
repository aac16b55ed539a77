/*
 * Holds team stats parsed by Gson, with JSON keys mapped through SerializedName.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName

/**
 * Only type may be null; the key for pointAgainst is point_against, singular, unlike points_for.
 */
data class Stats (val type: String?,
                  @SerializedName("points_for")  val pointsFor: Double,
                  @SerializedName("point_against")   val pointAgainst: Double,
                  @SerializedName("volatility")   val volatility: Double,
                  @SerializedName("ats") val ats: String,
                  @SerializedName("ats_percent") val atsPercent: Float
                )
