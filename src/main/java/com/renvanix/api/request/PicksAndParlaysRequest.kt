/*
 * Paged picks-and-parlays query for one user. Optional setters add filter, game, league, date,
 * open-state or group keys and skip nulls.
 */
package com.renvanix.api.request

import org.joda.time.LocalDate

class PicksAndParlaysRequest(userId: Long) : PaginatedRequest() {
    companion object {
        /**
         * Values meant for withFilter, which also accepts any other string.
         */
        const val FILTER_TOP = "top"
        const val FILTER_BOTTOM = "bottom"
        const val FILTER_FOLLOWING = "following"
    }
    init {
        this["user_id"] = userId
    }

    fun withFilter(filter: String?) = apply {
        filter?.let { this["filter"] = it }
    }

    fun withGameId(id: Long?) = apply {
        id?.let { this["game_id"] = it }
    }

    fun withLeagueId(id: Long?) = apply {
        id?.let { this["league_id"] = it }
    }

    /**
     * The LocalDate is stored as an object, not a formatted string, so how it is sent depends on
     * how the map is serialized.
     */
    fun withDate(date: LocalDate?) = apply {
        date?.let { this["date"] = it }
    }

    fun withOpen(open: Boolean?) = apply {
        open?.let { this["open"] = it }
    }

    fun withGroupId(groupId: Long?) = apply {
        groupId?.let { this["group_id"] = it }
    }

}
