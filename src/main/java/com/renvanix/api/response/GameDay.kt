/*
 * Groups one day's games, empty by default, with optional correlated picks and day string.
 */
package com.renvanix.api.response

import androidx.annotation.Keep
import com.renvanix.model.CorrelatedPick
import com.renvanix.model.Game

@Keep
data class GameDay(
    val games: MutableList<Game> = mutableListOf(),
    val correlatedPicks: MutableList<CorrelatedPick>? = null,
    val day: String? = null
)
