/*
 * Holds bet trends for one league, line scope and line type, with a success flag and a nullable
 * Trend list.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType

class BetTrendsResponse(
        val success: Boolean,
        @SerializedName("league_id")
        val leagueId: String,
        @SerializedName("scopeType")
        val scope: LineScope,
        @SerializedName("lineType")
        val type: LineType,
        val trends: List<Trend>? = null)
