package com.renvanix.api.response.matchup

/**
 * Represents a sub response for a game's stats within Get Matchup API.
 *
 * @property defense Defensive stats
 * @property offense Offensive stats
 */
data class Season(
    val defense: List<Stats>,
    val offense: List<Stats>
)
