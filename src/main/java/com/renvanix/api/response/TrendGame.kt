/*
 * Holds a trend team's next game and opponent.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

data class TrendGame(
    val id: Long,
    val date: DateTime,
    val datetime: DateTime,
    @SerializedName("is_home")
    val isHome: Int,
    val opponent: TrendTeam) {
    /**
     * Only the value 1 counts as home.
     */
    val isHomeTeam = isHome == 1
}
