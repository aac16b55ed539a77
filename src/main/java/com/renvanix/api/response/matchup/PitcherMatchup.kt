package com.renvanix.api.response.matchup

/**
 * Represents a sub response for the pitcher matchup within Get Matchup API.
 *
 * @property stats Pitcher stats, if available
 * @property homePlayer The home team's pitcher
 * @property awayPlayer The away team's pitcher
 */
data class PitcherMatchup(
    val stats: BasicStats?,
    val homePlayer: Player?,
    val awayPlayer: Player?
)
