/*
 * Lists the league screen's tabs, giving each a display label and sending its screen-view
 * analytics. Callers pass a LeagueTabViewModel to trackScreenView. For GameList it reads that view
 * model's games filter and game count, while Standings and Teams build their properties from the
 * shared LeagueFilter instance.
 */
package com.renvanix.ui.league

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.analytics.analyticsParams
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.ui.league.gamelist.GameListFilter
import com.renvanix.util.Util
import com.renvanix.viewmodel.LeagueTabViewModel

enum class LeagueTab {
    GameList,
    Standings,
    Consensus,
    Stats,
    Teams;

    /**
     * Only Standings takes its text from a string resource; the other labels are fixed English
     * strings.
     */
    val label: String
        get() {
            return when (this) {
                GameList -> "Games"
                Standings -> Util.string(R.string.standings_lbl)
                Teams -> "Teams"
                Stats -> "Bet Trends"
                Consensus -> "Consensus"
            }
        }

    fun trackScreenView(model: LeagueTabViewModel) {
        when (this) {
            GameList -> {
                // Copied into a mutable map so the empty-list flag can be added, e.g. a model with
                // no games sends isEmptyList = true.
                val propMap = model.gamesFilter.toPropertyMap.toMutableMap()
                propMap[Property.isEmptyList] = !model.hasGames
                Track.screen(Screen.Games, propMap)
                EventOld.log("Game List", model.leagueFilter?.analyticsParams)
            }
            Standings -> {
                Track.screen(Screen.Standings, GameListFilter.fromLeagueFilterState(LeagueFilter.instance()).toPropertyMap)
                EventOld.log("Standings", model.leagueFilter?.analyticsParams)
            }
            Teams -> {
                Track.screen(Screen.Teams, GameListFilter.fromLeagueFilterState(LeagueFilter.instance()).toPropertyMap)
                EventOld.log("TeamList", model.leagueFilter?.analyticsParams)
            }
            // Stats and Consensus only log a legacy event, with no screen track and no parameters.
            Stats -> EventOld.log("AdvancedStatsNFL")
            Consensus -> EventOld.log("Consensus")
        }
    }
}
