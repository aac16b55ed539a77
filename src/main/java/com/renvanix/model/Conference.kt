/*
 * Models a conference or poll that groups team standings into divisions. It flags two special
 * cases: the grouping whose id equals ALL_DIV_1_ID, and the AP Top 25, matched by either name or
 * short name.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName

data class Conference(
    val id: Int,
    val name: String = "",
    var shortName: String = "",
    @SerializedName("poll") var isPoll: Boolean = false,
    var divisions: List<Division> = ArrayList(),
    var teams: List<TeamStanding> = emptyList()
) {
    companion object {
        const val ALL_DIV_1_ID = -11
        const val AP_TOP_25 = "Ap Top 25"
        const val AP_TOP_25_SHORT_NAME = "AP Top 25"
    }

    fun isAllDiv1Poll() : Boolean {
        return id == ALL_DIV_1_ID
    }

    fun isApTop25() : Boolean {
        return name == AP_TOP_25 || shortName == AP_TOP_25_SHORT_NAME
    }

    var parentLeagueId: Int? = null

    fun addTeams(teams: List<TeamStanding>) {
        // Builds a new list instead of mutating in place, so a list passed in at construction
        // stays unchanged.
        this.teams = this.teams.toMutableList().apply { addAll(teams) }
    }
}
