/*
 * Holds a team, its record and optional next game, and formats the record for display.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName

data class TrendTeam(
    val id: Long,
    val code: String,
    val name: String,
    @SerializedName("team_record")
    val record: TrendRecord,
    @SerializedName("next_game")
    val nextGame: TrendGame? = null) {

    val recordDisplay: String
        get() {
            // Ties take precedence over overtime losses for the third figure, so wins 10, losses
            // 5, otLosses 2 and no ties gives "10-5-2".
            var result = if (record.ties ?: 0 > 0) {
                "${record.wins}-${record.losses}-${record.ties}"
            } else if (record.otLosses ?: 0 > 0) {
                "${record.wins}-${record.losses}-${record.otLosses}"
            } else {
                "${record.wins}-${record.losses}"
            }
            return result
        }
}
