package com.renvanix.api.response.matchup

/**
 * Represents a sub response for a single player within Get Matchup API.
 *
 * @property lastName Player's last name, as a string
 */
data class Player(
    val lastName: String?
)
