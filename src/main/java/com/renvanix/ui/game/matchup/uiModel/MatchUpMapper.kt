/*
 * Turns a matchup API response into the screen's UI model: one list of stat sections, plus three
 * "last 5" game lists for the home team, the away team and head-to-head meetings. The public map
 * fans the response out to the private builders. mapLast5Home reads each filter's line type and
 * scope to pick its headers, values and bar-chart flag. mapMatchupStats picks its sections by
 * league, and matchStats copies raw stat rows into UI items for both.
 */
package com.renvanix.ui.game.matchup.uiModel

import android.graphics.Color
import com.renvanix.api.response.matchup.MatchUpResponse
import com.renvanix.api.response.matchup.MatchupGame
import com.renvanix.api.response.matchup.Stats
import com.renvanix.extensions.monthDayYear
import com.renvanix.extensions.toDoubleIfNotEmpty
import com.renvanix.model.Game
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.MatchUpLast5Filter
import timber.log.Timber

/**
 * Returns null only when the response is null; a null game still yields a model, just with default
 * colors and the default stats branch.
 */
fun map(
    game: Game?,
    homeLast5Filter: MatchUpLast5Filter,
    awayLast5Filter: MatchUpLast5Filter,
    meetingLast5Filter: MatchUpLast5Filter,
    matchUpStatsFilter: MatchUpLast5Filter,
    matchUpResponse: MatchUpResponse?
): MatchUpUIModel? {

    // Only the game argument of the meeting list is set below, so the home and away lists always
    // take the fallback colors from getTeamColors.
    return matchUpResponse?.let {
        MatchUpUIModel(
            matchUpStatsUiModel = mapMatchupStats(game, it, matchUpStatsFilter),
            homeLast5MatchUp = mapLast5Home(
                last5Type = Last5Type.HomeTeam,
                teamName = game?.homeTeam?.shortName,
                title = "Home Last 5 Games",
                homeScopeTitle = "Opp\ncover by",
                awayScopeTitle = "${game?.homeTeam?.shortName}\ncover by",
                matchupGames = matchUpResponse.previousGames?.home,
                filter = homeLast5Filter
            ),
            awayLast5MatchUp = mapLast5Home(
                last5Type = Last5Type.AwayTeam,
                teamName = game?.awayTeam?.shortName,
                title = "Away Last 5 Games",
                homeScopeTitle = "Opp\ncover by",
                awayScopeTitle = "${game?.awayTeam?.shortName}\ncover by",
                matchupGames = matchUpResponse.previousGames?.away,
                filter = awayLast5Filter
            ),
            meetingLast5MatchUp = mapLast5Home(
                last5Type = Last5Type.Meeting,
                game = game,
                title = "Home Last 5 Games",
                homeScopeTitle = "${game?.homeTeam?.shortName}\ncover by",
                awayScopeTitle = "${game?.awayTeam?.shortName}\ncover by",
                matchupGames = matchUpResponse.previousHeadToHeadGames,
                filter = meetingLast5Filter
            )
        )
    }
}

/**
 * Builds one "last 5" list. Games are ordered newest first, and each game lacking the filter's
 * scope is dropped. Headers, the shown line value and the bar delta all follow the filter's line
 * type. teamName selects the opponent label and which moneyline side to show, and is null for
 * meetings.
 */
private fun mapLast5Home(
    last5Type: Last5Type,
    game: Game? = null,
    teamName: String? = null,
    title: String,
    homeScopeTitle: String,
    awayScopeTitle: String,
    matchupGames: List<MatchupGame>?,
    filter: MatchUpLast5Filter
): Last5MatchUp {
    val uiModelItems = mutableListOf<GameUiModel>()
    // The away color becomes the positive color and the home color the negative one.
    val (upScoreColor, downScoreColor) = getTeamColors(game)
    val teamType = when (last5Type) {
        Last5Type.HomeTeam, Last5Type.AwayTeam -> "Opp"
        Last5Type.Meeting -> "Home"
    }

    var upScore = ""
    var downScore = ""
    var filterName = ""
    var isUpByValue = false

    // Spread and MoneyLine both put the team-side title on top. Every other type is treated as a
    // total and uses over/under headers. Spread and totals turn the bar chart on; MoneyLine leaves
    // it off.
    when (filter.type) {
        LineType.Spread -> {
            upScore = awayScopeTitle
            downScore = homeScopeTitle
            isUpByValue = true
            filterName = "Spread"
        }
        LineType.MoneyLine -> {
            upScore = awayScopeTitle
            downScore = homeScopeTitle
            filterName = "ML"
        }
        else -> {
            upScore = "Over by"
            downScore = "Under By"
            isUpByValue = true
            filterName = "Total"
        }
    }

    // The scopes offered to the user come only from the keys of the newest game, so scopes that
    // appear only in older games are not offered.
    val scopes: MutableSet<LineScope> = mutableSetOf()
    val matchup = matchupGames?.sortedByDescending { it.gameDate }
    matchup?.firstOrNull()?.let {
        scopes.addAll(it.scope.keys)
    }
    matchup?.let { _matchup ->
        for (game in _matchup) {
            if (game.scope.containsKey(filter.scope)) {

                val scopeValue = game.scope[filter.scope]
                // Each branch below reassigns this, so the value drawn in the bar is the
                // against-the-spread delta for Spread and MoneyLine and the over/under delta
                // otherwise.
                var spread: Double? = 0.0
                Timber.d("spread4: ${filter.scope}  ${filter.type} $scopeValue")

                val spreadValue = when (filter.type) {
                    LineType.Spread -> {
                        Timber.d("spread3: ${scopeValue?.spread}")
                        spread = scopeValue?.atsDelta?.toDoubleIfNotEmpty()
                        scopeValue?.spread.toString()

                    }
                    LineType.MoneyLine -> {
                        spread = scopeValue?.atsDelta?.toDoubleIfNotEmpty()

                        // Meetings show both moneylines as "home/away". For a single team, the
                        // away line is shown when that team was away and the home line otherwise.
                        val moneyLine = when (last5Type) {
                            Last5Type.Meeting -> {
                                "${scopeValue?.homeMoneyLine}/${scopeValue?.awayMoneyLine}"
                            }
                            Last5Type.AwayTeam, Last5Type.HomeTeam -> {
                                // Inside the loop, game is the MatchupGame being mapped and hides
                                // the outer Game parameter.
                                if (teamName != null && teamName == game.awayTeam) {
                                    scopeValue?.awayMoneyLine.toString()
                                } else {
                                    scopeValue?.homeMoneyLine.toString()
                                }
                            }
                            else -> ""
                        }
                        Timber.d("spread3: ${scopeValue?.spread}")
                        moneyLine
                    }
                    else -> {
                        spread = scopeValue?.ouDelta?.toDoubleIfNotEmpty()
                        Timber.d("spread2: ${scopeValue?.ouTotal}")
                        scopeValue?.ouTotal.toString()
                    }
                }

                Timber.d("spread: $spreadValue")

                // If teamName is "BOS" and the game was NYK at BOS, the team was home and the
                // result is "NYK". If the game was BOS at LAL, the result is "@LAL". Meetings,
                // which have no teamName, always get "@" plus the home team.
                val opp = when {
                    teamName == null -> "@${game.homeTeam}"
                    teamName != game.awayTeam -> game.awayTeam
                    else -> "@${game.homeTeam}"
                }
                // The score is written away first, so away 102 and home 98 gives "102-98".
                val uiItem = GameUiModel(
                    spread,
                    0.0,
                    spreadValue,
                    opp,
                    "${scopeValue?.awayScore}-${scopeValue?.homeScore}",
                    game.gameDate.monthDayYear
                )
                uiModelItems.add(uiItem)
            }

        }
    }

    // upScore fills the away header and downScore fills the home header, so their order matches
    // the colors picked above.
    return Last5MatchUp(
        games = uiModelItems,
        title = title,
        spreadTitle = filterName,
        homeTitleScope = downScore,
        awayTitleScope = upScore,
        positiveColor = upScoreColor,
        availableScopes = scopes,
        negativeColor = downScoreColor,
        oppTitle = teamType,
        isBarChartVisible = isUpByValue
    )
}

/**
 * Uses both teams' primary colors when a game is known, otherwise two fixed fallback colors, in
 * the order (away, home).
 */
private fun getTeamColors(game: Game?): Pair<Int, Int> {
    return if (game != null) {
        Pair(
            first = game.awayTeam.primaryColor,
            second = game.homeTeam.primaryColor
        )
    } else {
        Pair(
            first = Color.parseColor("#97c141"),
            second = Color.parseColor("#a73939"),
        )
    }

}


/**
 * Picks stat sections by league. MLB gets batting and starting-pitcher sections, NHL gets advanced
 * stats and an offense/defense toggle, and football gets one section from the football offense
 * stats. Every other league, or a null game, gets one generic section.
 */
private fun mapMatchupStats(
    game: Game?,
    maptchupResponse: MatchUpResponse,
    matchUpStatsFilter: MatchUpLast5Filter
): List<MatchUpStatsUiModel> {
    Timber.d("matchUpStatsFilter ${matchUpStatsFilter.unit}")
    val list = mutableListOf<MatchUpStatsUiModel>()
    return if (game?.league?.isMLB() == true) {

        /** Batting Matchup **/
        val battingStats = maptchupResponse.battingStats?.full?.season
        val battingMatchup = MatchUpStatsUiModel(
            label = "Batting Matchup",
            matchUpStatsUiModelItems = matchStats(battingStats)
        )
        list.add(battingMatchup)

        /** Starting Pitching Matchup **/
        val pitchingMatchup = maptchupResponse.pitcherMatchup?.stats?.full?.season
        // The pitchers' last names label the left (away) and right (home) columns.
        val startingAwayPitchingMatchup = maptchupResponse.pitcherMatchup?.awayPlayer
        val startingHomePitchingMatchup = maptchupResponse.pitcherMatchup?.homePlayer
        val startingPitchingMatchup = MatchUpStatsUiModel(
            label = "Starting Pitching Matchup",
            leftName = startingAwayPitchingMatchup?.lastName,
            rightName = startingHomePitchingMatchup?.lastName,
            matchUpStatsUiModelItems = matchStats(pitchingMatchup)
        )
        list.add(startingPitchingMatchup)

        list
    } else if (game?.league?.isNHL() == true) {

        /** Advanced Stats **/
        val advancedStats = maptchupResponse.advancedStats?.full?.season
        val advancedStatsMatchUp = MatchUpStatsUiModel(
            label = "Advanced Stats",
            matchUpStatsUiModelItems = matchStats(advancedStats)
        )
        list.add(advancedStatsMatchUp)

        /** Matchup Stats **/
        val statsTitle = listOf(
            "Offense",
            "Defense"
        )
        // Every NHL mapping resets the caller's filter to its first toggle, so the unit it holds
        // before this call is overwritten.
        matchUpStatsFilter.unit = "Offense"
        val matchupStats = MatchUpStatsUiModel(
            label = "Matchup Stats",
            toggles = statsTitle,
            matchUpStatsUiModelItemsLeft = matchStats(maptchupResponse.basicStats?.season?.offense),
            matchUpStatsUiModelItemsRight = matchStats(maptchupResponse.basicStats?.season?.defense)
        )
        list.add(matchupStats)

        list

    } else if (game?.league?.isFootball() == true) {

        // Only the offense stats feed the football section.
        val advancedStats = maptchupResponse.matchupStatsFootballOffense

        list.add(
            MatchUpStatsUiModel(
                label = "Matchup Stats",
                matchUpStatsUiModelItems = matchStats(advancedStats)
            )
        )

        list
    } else {
        val matchupStats = MatchUpStatsUiModel(
            label = "Matchup Stats",
            matchUpStatsUiModelItems = matchStats(maptchupResponse.matchupStats)
        )
        list.add(matchupStats)

        list
    }
}

/**
 * Copies each stat's label and its away and home values in the given order. A null or empty list
 * gives an empty list.
 */
private fun matchStats(stats: List<Stats>?): List<MatchUpStatsUiModelItems> {
    val items = mutableListOf<MatchUpStatsUiModelItems>()
    stats?.forEach {
        val matchUpStatsUiModelItems = MatchUpStatsUiModelItems(
            label = it.label,
            awayValue = it.awayValue,
            homeValue = it.homeValue
        )
        items.add(matchUpStatsUiModelItems)
    }
    return items
}
