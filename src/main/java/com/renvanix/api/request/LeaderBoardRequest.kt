/*
 * Holds leaderboard query parameters built from a LeaderBoardFilterState. The map carries the time
 * frame, limit and sort key, while league ids and filter names come back as lists from separate
 * getters.
 */
package com.renvanix.api.request

import com.renvanix.model.League
import com.renvanix.persistence.LeaderBoardFilter
import com.renvanix.persistence.LeaderBoardFilterState
import com.renvanix.persistence.TimeFrame
import com.renvanix.util.AppConfig

class LeaderBoardRequest(private val state: LeaderBoardFilterState, private val includeParlays: Boolean = true) :
    HashMap<String, Any>() {
    init {
        // TimeFrame.all is expressed by leaving the key out.
        if (state.timeFrame != TimeFrame.all) this["timeFrame"] = state.timeFrame.getServerValue()
        this["limit"] = "100"
        this["sort"] = if (state.showBankroll) "bankroll" else "stars"
    }

    fun getLeagueIdParams(): List<Int> {
        val values = mutableListOf<Int>()
        if (state.leagueIds.isNotEmpty()) values.addAll(state.leagueIds)
        if (state.filters.contains(LeaderBoardFilter.Soccer)) {
            // Soccer league ids are appended after any chosen ids, so an id can appear twice.
            AppConfig.leaguesOrdered.filter { it.isSoccer() }.map { it.id }.run { values.addAll(this) }
        }
        return values
    }

    fun getFilterParams(): List<String> {
        return state.filters.map { it.serverValue }.toMutableList().apply {
            if (includeParlays) add("includeParlays")
        }
    }
}
