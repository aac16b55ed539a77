/*
 * Consensus odds for one scope and line type: integer odds for sides a and b, draw odds as text,
 * and a nullable float.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType

data class ConsensusOdds(
    @SerializedName("scope_type")
    val scopeType: LineScope,
    @SerializedName("line_type")
    val lineType: LineType,
    val a_odds: Int,
    val b_odds: Int,
    val draw_odds: String,
    val misc: Float?
)
