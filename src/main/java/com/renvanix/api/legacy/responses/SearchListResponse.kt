/*
 * Holds optional game and team lists; as a plain class it gets no generated equals or copy.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.Game
import com.renvanix.model.Team

class SearchListResponse(
    val games: List<Game>? = null,
    val teams: List<Team>? = null
)
