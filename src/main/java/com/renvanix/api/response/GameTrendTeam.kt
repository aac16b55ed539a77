/*
 * Holds a team id and its trend stats list, which may be null.
 */
package com.renvanix.api.response

import androidx.annotation.Keep

@Keep
data class GameTrendTeam(val id: Int, val stats: MutableList<Stats>?)
