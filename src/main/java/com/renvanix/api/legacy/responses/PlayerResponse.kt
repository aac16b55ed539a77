/*
 * Pairs an optional player with an optional team, both defaulting to null.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.Player
import com.renvanix.model.Team

data class PlayerResponse(
    val player: Player? = null,
    val team: Team? = null
)
