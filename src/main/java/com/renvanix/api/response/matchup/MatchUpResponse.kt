/*
 * Bundles the parts of a matchup reply; each part is nullable, so readers must handle its absence.
 */
package com.renvanix.api.response.matchup

/**
 * basicStats, battingStats and advancedStats share the BasicStats shape.
 */
data class MatchUpResponse(
    val previousGames: PreviousGames?,
    val previousHeadToHeadGames: List<MatchupGame>?,
    val basicStats: BasicStats?,
    val battingStats: BasicStats?,
    val advancedStats: BasicStats?,
    val pitcherMatchup: PitcherMatchup?,
    val matchupStats: List<Stats>?,
    val matchupStatsFootballOffense: List<Stats>?,
    val matchupStatsFootballDefense: List<Stats>?
)
