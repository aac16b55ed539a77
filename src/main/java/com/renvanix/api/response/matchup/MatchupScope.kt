package com.renvanix.api.response.matchup

/**
 * Holds the scores and betting lines of a matchup scope for the Get Matchup API.
 *
 * @property homeScore The home team's score.
 * @property awayScore The away team's score.
 * @property homeMoneyLine The home team's money line.
 * @property awayMoneyLine The away team's money line.
 * @property spread The point spread for the game.
 * @property ouTotal The over/under total points for the game.
 * @property homeSpreadLine The home team's spread line.
 * @property awaySpreadLine The away team's spread line.
 * @property over The over bet's line.
 * @property under The under bet's line.
 * @property suDelta The additional outcome bet, straight up
 * @property atsDelta The additional outcome bet, against the spread
 * @property ouDelta The additional outcome bet, over/under
 */
data class MatchupScope(
    val homeScore: String,
    val awayScore: String,
    val homeMoneyLine: String,
    val awayMoneyLine: String,
    val spread: String,
    val ouTotal: String,
    val homeSpreadLine: String,
    val awaySpreadLine: String,
    val over: String,
    val under: String,
    val suDelta: String,
    val atsDelta: String,
    val ouDelta: String
)
