/*
 * Wraps a nullable game list, with no league filtering or sorting.
 */
package com.renvanix.api.response

import androidx.annotation.Keep
import com.renvanix.model.Game

@Keep
data class GamesResponse(
    val games: MutableList<Game>? = null
)
