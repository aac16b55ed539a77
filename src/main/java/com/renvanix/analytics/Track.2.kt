package com.renvanix.analytics

import com.renvanix.model.League
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.persistence.CorrelatedPicksFilterState
import com.renvanix.persistence.GamePickFilter
import com.renvanix.persistence.GamePickFilterState
import com.renvanix.persistence.LeaderBoardFilter
import com.renvanix.persistence.LeaderBoardFilterState
import com.renvanix.serialization.Serializer
import com.renvanix.ui.toppickers.leaderboard.LeaderBoardFilterFragment

/**
 * Time frame is always present, "filters" only when non-empty, and "leagues" always, so the JSON
 * has two or three keys.
 */
val LeaderBoardFilterState.toAnalyticsJson: String?
    get() = mutableMapOf<String, Any>("timeFrame" to this.timeFrame.name)
        .apply {
            if (this@toAnalyticsJson.filters.isNotEmpty()) {
                // Soccer is dropped from the filter list here and added to the leagues list below,
                // so it is reported once, as a league.
                this["filters"] = this@toAnalyticsJson.filters.filter { it != LeaderBoardFilter.Soccer }
            }

            val conferenceList = ArrayList<String?>()
            if (this@toAnalyticsJson.leagueIds.isNotEmpty()) {
                conferenceList.addAll(this@toAnalyticsJson.leagueIds.map {
                    // Unknown league ids become empty strings, so the list length still matches
                    // the number of selected ids.
                    League.leagueFor(it)?.shortName ?: ""
                })

            } else {
                // With no leagues selected, every league offered by the leaderboard filter is
                // reported instead.
                conferenceList.addAll(LeaderBoardFilterFragment.getItemsForLeagues().map { it.shortName })
            }

            // "Soccer" is appended after either branch, so it follows the chosen or default
            // leagues.
            if (this@toAnalyticsJson.filters.contains(LeaderBoardFilter.Soccer)) {
                conferenceList.add("Soccer")
            }

            this["leagues"] = conferenceList
        }
        .let {
            Serializer.toJson(it)
        }


/**
 * A linked map keeps "filters" before "leagues" in the JSON.
 */
val GamePickFilterState.toAnalyticsJson: String
    get() = linkedMapOf<String, Any>()
        .apply {
            if (this@toAnalyticsJson.filters.isNotEmpty()) {
                this["filters"] = this@toAnalyticsJson.filters.filter { it != GamePickFilter.Soccer }
            }

            val leagueList = ArrayList<String?>()
            if (this@toAnalyticsJson.leagueIds.isNotEmpty()) {
                leagueList.addAll(this@toAnalyticsJson.leagueIds.map {
                    League.leagueFor(it)?.shortName ?: ""
                })

            } else {
                // An empty selection falls back to the leaderboard filter's league list.
                leagueList.addAll(LeaderBoardFilterFragment.getItemsForLeagues().map { it.shortName })
            }

            if (this@toAnalyticsJson.filters.contains(GamePickFilter.Soccer)) {
                leagueList.add("Soccer")
            }

            this["leagues"] = leagueList
        }
        .let {
            Serializer.toJson(it)
        }

/**
 * Only the parts that are set become keys, so a filter with none set gives an empty map.
 */
val LeagueFilter.analyticsParams
    get() = mapOf<String, String>().toMutableMap().apply {
        league?.apply { put("league", shortName) }
        conference?.apply { put("conference", shortName) }
        filter?.apply { put("filter", value) }
    }

val LeagueFilter.analyticsParamsProperties
    get() = mapOf<Property, String>().toMutableMap().apply {
        league?.apply { put(Property.league, shortName) }
        conference?.apply { put(Property.conference, shortName) }
        filter?.apply { put(Property.filter, value) }
    }

/**
 * Bet type, scope and sort labels are always present.
 */
val CorrelatedPicksFilterState.analyticsParams: MutableMap<String, String>
    get() = mutableMapOf(
        "betType" to betType.label,
        "scope" to scope.label,
        "sort" to sort.label
    ).apply {
        val leagueList = ArrayList<String?>()
        if (this@analyticsParams.leagueIds.isNotEmpty()) {
            leagueList.addAll(this@analyticsParams.leagueIds.map { League.leagueFor(it)?.shortName ?: "" })
        }

        if(this@analyticsParams.soccer){
            leagueList.add("Soccer")
        }
    }
