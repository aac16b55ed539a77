/*
 * Carries the live odds from the API, and the list stays null when the payload has none.
 */
package com.renvanix.api.response

import com.renvanix.model.game.Odd

data class LiveOddsResponse(
    val liveOdds: List<Odd>? = null
)
