/*
 * Holds leaderboard filter choices and writes the whole object to AppCache under one fixed key
 * whenever any property is reassigned. load() reads the object back, or returns a default
 * instance.
 */
package com.renvanix.persistence

import com.renvanix.model.League

class LeaderBoardFilterState(
    timeFrame: TimeFrame = TimeFrame.last7,
    showBankroll: Boolean = true,
    leagueIds: Set<Int> = setOf(),
    filters: Set<LeaderBoardFilter> = setOf()
) {
    /**
     * Each initializer sets the backing field directly, so neither construction nor load() calls
     * save(). Only later assignments persist.
     */
    var timeFrame = timeFrame
        set(value) {
            field = value
            save()
        }
    var showBankroll = showBankroll
        set(value) {
            field = value
            save()
        }
    var leagueIds = leagueIds
        set(value) {
            field = value
            save()
        }
    var filters = filters
        set(value) {
            field = value
            save()
        }

    /**
     * The set is copied and reassigned because changing it in place would skip the setter, and
     * nothing would be saved. Adding an id that is already present still saves.
     */
    fun addLeague(league: League) {
        val leagues = leagueIds.toMutableSet()
        leagues.add(league.id)
        leagueIds = leagues
    }

    fun removeLeague(league: League) {
        val leagues = leagueIds.toMutableSet()
        leagues.remove(league.id)
        leagueIds = leagues
    }

    fun addFilter(filter: LeaderBoardFilter) {
        val filters = filters.toMutableSet()
        filters.add(filter)
        this.filters = filters
    }

    fun removeFilter(filter: LeaderBoardFilter) {
        val filters = filters.toMutableSet()
        filters.remove(filter)
        this.filters = filters
    }

    private fun save() {
        AppCache.saveObject(key, this)
    }

    companion object {
        private const val key = "leaderBoardFilter"

        /**
         * When AppCache returns null for the key, a fresh instance with the default values is
         * returned instead.
         */
        fun load(): LeaderBoardFilterState {
            return AppCache.getObject(key, LeaderBoardFilterState::class.java)
                ?: LeaderBoardFilterState()
        }
    }
}
