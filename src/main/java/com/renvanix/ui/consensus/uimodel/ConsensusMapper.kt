/*
 * Turns a ConsensusResponse into the list model for one filter's scope and line type. The public
 * map records every scope key in the response as available, then maps only the games of
 * filter.scope. The per-game mapper picks the majority side by checking whether its share exceeds
 * 0.5, then formats the odds, the percentage, the matchup and the start time. A null response
 * gives an empty list and no scopes, and a missing scope gives an empty list while still listing
 * the other scopes.
 */
package com.renvanix.ui.consensus.uimodel

import com.renvanix.api.response.ConsensusOdds
import com.renvanix.api.response.ConsensusResponse
import com.renvanix.api.response.ConsensusScope
import com.renvanix.api.response.LeagueGames
import com.renvanix.extensions.formatTime
import com.renvanix.extensions.percentDecOptional
import com.renvanix.extensions.todayTomorrowWeekDayMonthDay
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.ConsensusFilter

fun map(filter: ConsensusFilter, response: ConsensusResponse?): ConsensusListUiModel {
    val availableScopes = mutableSetOf<LineScope>()

    return if (response != null) {
        // Takes every scope key of the response, not only filter.scope.
        availableScopes.addAll(response.scope.keys)

        ConsensusListUiModel(
            consensusList = response.scope.map(filter),
            availableScopes = availableScopes
        )
    } else {
        ConsensusListUiModel(
            emptyList(),
            availableScopes = emptySet()
        )
    }
}

/**
 * A missing scope or a null leagueGames list gives an empty list.
 */
private fun Map<LineScope, ConsensusScope>.map(filter: ConsensusFilter): List<ConsensusUiModel> {
    // Null games are skipped, since the per-game mapper returns null for them
    return this[filter.scope]?.leagueGames?.mapNotNull { map(it, filter) } ?: emptyList()
}

/**
 * Builds one row, or returns null for a null game so that mapNotNull drops it.
 */
private fun map(leagueGames: LeagueGames?, filter: ConsensusFilter): ConsensusUiModel? {
    if (leagueGames != null) {
        val teamVs: String
        val overOrUnder: String
        val odds1: String
        val americanOdds: Int?
        val percentDecOptional: String
        var showLogo: Boolean
        // Spread and MoneyLine share one path that differs only in its source fields, and every
        // other line type is treated as over/under.
        when (filter.type) {
            LineType.Spread,
            LineType.MoneyLine -> {
                val percent: Float
                val pickers: String?
                val spreadOdds1: ConsensusOdds?
                if (filter.type == LineType.Spread) {
                    percent = leagueGames.spreadPercent
                    spreadOdds1 = leagueGames.spreadOdds
                    pickers = leagueGames.spreadPickers
                } else {
                    percent = leagueGames.mlPercent
                    spreadOdds1 = leagueGames.mlOdds
                    pickers = leagueGames.mlPickers
                }

                // A share above 0.5 makes home the pick, and exactly 0.5 goes to away. For
                // example, 0.62 shows the home code at 62%, while 0.4 shows the away code at 1 -
                // 0.4 = 0.6.
                if (percent > 0.5f) {
                    overOrUnder = leagueGames.homeCode ?: ""
                    teamVs = "${leagueGames.awayCode} @ ${leagueGames.homeCode}"
                    // A positive line gets a "+" prefix, a negative line keeps its minus sign, and
                    // a null line shows "TBD". For example, 3.5 becomes "+3.5".
                    odds1 = "${if (spreadOdds1 != null && spreadOdds1.misc != null && spreadOdds1.misc > 0) "+" else ""}${spreadOdds1?.misc ?: "TBD"}"
                    americanOdds = spreadOdds1?.a_odds
                    percentDecOptional = percent.percentDecOptional
                    showLogo = true
                } else {
                    val sign = if (spreadOdds1 != null && spreadOdds1.misc != null && spreadOdds1.misc < 0) "+" else ""
                    overOrUnder = leagueGames.awayCode ?: ""
                    teamVs = "${leagueGames.homeCode} vs ${leagueGames.awayCode}"
                    // The away side shows the home line negated, so -3.5 becomes 3.5 with a "+"
                    // prefix.
                    odds1 = "$sign ${spreadOdds1?.misc?.times(-1) ?: "TBD"}"
                    // The away side reads b_odds, while the home side reads a_odds.
                    americanOdds = spreadOdds1?.b_odds
                    percentDecOptional = (1 - percent).percentDecOptional
                    showLogo = true
                }
            }


            else -> {
                // Over/under rows show no logo and display the total's misc value without any sign
                // handling.
                if (leagueGames.ouPercent > 0.5f) {
                    teamVs = "${leagueGames.awayCode} @ ${leagueGames.homeCode}"
                    odds1 = leagueGames.ouOdds?.misc.toString()
                    americanOdds = leagueGames.ouOdds?.a_odds
                    percentDecOptional = (leagueGames.ouPercent).percentDecOptional
                    leagueGames.ouPickers
                    overOrUnder = "OVER"
                    showLogo = false
                } else {
                    teamVs = "${leagueGames.awayCode} vs ${leagueGames.homeCode}"
                    odds1 = leagueGames.ouOdds?.misc.toString()
                    americanOdds = leagueGames.ouOdds?.b_odds
                    percentDecOptional = (1 - leagueGames.ouPercent).percentDecOptional
                    leagueGames.ouPickers
                    overOrUnder = "UNDER"
                    showLogo = false
                }
            }
        }

        // Wraps the American odds in parentheses and adds "+" when they are positive, so 150
        // becomes "(+150)" and -110 becomes "(-110)".
        val odds1String = when {
            americanOdds != null && americanOdds > 0 -> "(+$americanOdds)"
            else -> "($americanOdds)"
        }

        // Only MoneyLine rows show American odds, while Spread and totals rows show the line
        // value.
        var odds = if (filter.type == LineType.MoneyLine) odds1String else odds1
        var overOrUnderFinal = overOrUnder

        val formattedDate = "${leagueGames.startTime.todayTomorrowWeekDayMonthDay} ${leagueGames.startTime.formatTime}"

        // winningTeamCode equals overOrUnder. It holds a team code for spread and moneyline rows,
        // and "OVER" or "UNDER" for totals.
        return ConsensusUiModel(
            winningTeamCode = overOrUnder,
            overOrUnder = overOrUnderFinal,
            odds1 = odds,
            consensus1 = percentDecOptional,
            dateTime = formattedDate,
            showLogo = showLogo,
            teamVs = teamVs
        )
    }
    return null
}
