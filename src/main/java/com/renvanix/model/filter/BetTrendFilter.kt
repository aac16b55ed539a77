/*
 * Holds the bet-trend screen's filter choices and writes the whole object to AppCache under one
 * key whenever any property is assigned. load returns that stored copy, or builds a default from
 * AppConfig.defaultLeague when nothing is stored.
 */
package com.renvanix.model.filter

import com.renvanix.model.League
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.persistence.AppCache
import com.renvanix.util.AppConfig

/**
 * Constructor arguments set the backing fields directly, so building a filter, including the
 * default, stores nothing until a setter runs.
 */
class BetTrendFilter(leagueId: Int, scope: LineScope, type: LineType, unit: String, location: String, conference: Pair<String, String>) {
    var leagueId: Int = leagueId
        set(value) {
            field = value
            save()
        }

    var scope: LineScope = scope
        set(value) {
            field = value
            save()
        }

    var type: LineType = type
        set(value) {
            field = value
            save()
        }

    var unit: String = unit
        set(value) {
            field = value
            save()
        }

    var location: String = location
        set(value) {
            field = value
            save()
        }

    var conference: Pair<String, String> = conference
        set(value){
            field = value
            save()
        }

    /**
     * Every setter calls this with the full object, so the stored filter always reflects the
     * latest assignment and there is one stored bet-trend filter at a time.
     */
    private fun save() { AppCache.saveObject(key, this) }

    companion object {
        private const val key = "betTrendsFilter"

        /**
         * A default built here is returned without being saved.
         */
        fun load(): BetTrendFilter {
            return AppCache.getObject(key, BetTrendFilter::class.java) ?:
            getDefaultFilter()
        }

        fun getDefaultFilter(): BetTrendFilter {
            val league = AppConfig.defaultLeague
            // Basketball and football leagues start on Spread; any other league, or no default
            // league at all, starts on MoneyLine.
            val lineType = if (league?.isBasketball() == true || league?.isFootball() == true) LineType.Spread else LineType.MoneyLine
            // League id falls back to 1 when AppConfig has no default league.
            return BetTrendFilter(league?.id ?: 1, LineScope.Full, lineType , "full", "all", Pair("Ap Top 25", "top"))
        }
    }

    override fun toString(): String {
        return "BetTrendFilter(leagueId=$leagueId, scope=$scope, type=$type, unit='$unit', location='$location', conferenceId='$conference')"
    }

    /**
     * Looked up on each call from leagueId, so it can be null for an id League.leagueFor does not
     * know.
     */
    fun getLeague(): League? { return League.leagueFor(leagueId) }
}
