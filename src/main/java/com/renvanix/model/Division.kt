/*
 * Division with an id, names and its team standings, empty by default.
 */
package com.renvanix.model

data class Division(
        val id: Int,
        val name: String = "",
        val shortName: String = "",
        val teams: List<TeamStanding> = emptyList()
)
