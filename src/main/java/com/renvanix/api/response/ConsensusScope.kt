/*
 * Holds the LeagueGames list for one scope inside ConsensusResponse.
 */
package com.renvanix.api.response

data class ConsensusScope(
    val leagueGames: List<LeagueGames>
)
