/*
 * Holds one betting line: its LineType, home/away and over/under prices as strings, and a float
 * handicap and total.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName
import com.renvanix.model.betting.LineType

data class Odds(
  @SerializedName("type")
  val type: LineType,
  val preferred: Boolean,
  val homeOdds: String,
  val homeHandicap: Float,
  val total: Float,
  val awayOdds: String,
  val overOdds: String,
  val underOdds: String,
  val isHomeOdds: Boolean,
)
