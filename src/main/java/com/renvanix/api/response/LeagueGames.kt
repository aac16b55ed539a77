/*
 * Describes one game's consensus: start time, team codes and short names, and the pickers,
 * percentage and optional ConsensusOdds for each of the ou, spread and ml markets.
 */
package com.renvanix.api.response

import org.joda.time.DateTime

data class LeagueGames(
    val gameId: Long,
    val startTime: DateTime,
    val homeCode: String?,
    val awayCode: String?,
    val homeShort: String,
    val awayShort: String,
    val ouPickers: String,
    val spreadPickers: String,
    val mlPickers: String,
    val ouPercent: Float,
    val spreadPercent: Float,
    val mlPercent: Float,
    val ouOdds: ConsensusOdds?,
    val mlOdds: ConsensusOdds?,
    val spreadOdds: ConsensusOdds?
)
