/*
 * Records what the game list shows: a league, a conference or poll within a league, or a list
 * filter item with no league. Instances cannot change after construction, so choosing something
 * builds a new one through from. save puts it both in a static in-memory cache and in AppCache
 * under one key. instance reads memory first, then AppCache, and otherwise creates and saves a
 * default.
 */
package com.renvanix.model.filter

import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.persistence.AppCache
import com.renvanix.ui.global.nav.FilterItem
import com.renvanix.ui.league.gamelist.GameListFilterItem
import com.renvanix.util.AppConfig

/**
 * Callers use the public constructors below; the no-argument one selects
 * GameListFilterItem.ActiveLines with no league.
 */
class LeagueFilter private constructor(
    val leagueId: Int?,
    val conferenceId: Int? = null,
    val filter: GameListFilterItem? = null) {

    constructor(league: League): this(league.id, null, null)

    constructor(conference: Conference): this(conference.parentLeagueId, conference.id, null)

    constructor(filter: GameListFilterItem): this(null, null, filter)

    constructor(): this(GameListFilterItem.ActiveLines)

    val league: League?
        get() {
            leagueId?.let { return League.leagueFor(it) }
            return null
        }
    val conference: Conference?
        get() {
            // The id is matched against the league's conferences first. If the league has a polls
            // list, the poll match is returned even when it is null, so a miss there gives null.
            conferenceId?.let { id ->

                // look among the league's conferences first

                league?.conferences?.firstOrNull { it.id == id }?.let {
                    return it
                }

                // otherwise look among the league's polls

                league?.polls?.let { polls ->
                    return polls.firstOrNull { it.id == id }
                }
            }
            return null
        }

    companion object {
        private const val key = "leagueFilterKey"

        private var cached: LeagueFilter? = null

        fun from(item: FilterItem): LeagueFilter {
            var filter: LeagueFilter? = null

            item.conference?.let {
                // The league id comes from the item's league, then the conference's parent league;
                // if both are missing, "All Div 1A" maps to NCAAF_ID and any other name to
                // NCAAB_ID.
                filter = LeagueFilter(item.league?.id ?: (it.parentLeagueId ?: (if (it.name == "All Div 1A") League.NCAAF_ID else League.NCAAB_ID)), it.id)
            } ?: run {
                item.league?.let {
                    filter = LeagueFilter(it)
                }
            }

            if (filter == null) {
                // Reached only when the item has neither conference nor league; a navItem that is
                // not a GameListFilterItem leaves all three fields null.
                filter = LeagueFilter(null, null, (item.navItem as? GameListFilterItem))
            }

            filter?.save()
            return filter as LeagueFilter
        }
        fun instance(): LeagueFilter {
            cached?.let {
                return it
            }

            AppCache.getObject(key, LeagueFilter::class.java)?.let {
                cached = it
                return it
            }

            var filter: LeagueFilter? = null
            AppConfig.defaultLeague?.let {
                filter = LeagueFilter(it)
            } ?: run {
                filter = LeagueFilter()
            }
            // save also sets cached, so later calls return this same object without reading
            // AppCache.
            filter!!.save()
            return filter!!
        }
    }

    fun save() {
        cached = this
        AppCache.saveObject(key, this)
    }
}
