package com.renvanix.api.response.matchup

/**
 * Represents a sub response for a game's history for the Get Matchup API.
 *
 * @property away Results of the previous games for the away team
 * @property home Results of the previous games for the home team
 */
data class PreviousGames(
    val away: List<MatchupGame>?,
    val home: List<MatchupGame>?
)
