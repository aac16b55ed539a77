/*
 * Holds the consensus screen's filter choices. Each property setter saves the whole object to
 * AppCache under its own key, separate from the bet-trend filter. load restores the stored copy or
 * falls back to a default chosen by the configured league.
 */
package com.renvanix.model.filter

import com.renvanix.model.League
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.persistence.AppCache
import com.renvanix.util.AppConfig

/**
 * Construction does not save; only later property assignments do.
 */
class ConsensusFilter(leagueId: Int, scope: LineScope, type: LineType, picker: String, conference: Pair<String, String>) {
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

    var picker: String = picker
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
     * Overwrites the single stored consensus filter with the current state of this instance.
     */
    private fun save() { AppCache.saveObject(key, this) }

    companion object {
        private const val key = "consensusFilter"

        /**
         * Returns the stored filter if AppCache yields one, otherwise an unsaved default.
         */
        fun load(): ConsensusFilter {
            return AppCache.getObject(key, ConsensusFilter::class.java) ?:
            getDefaultFilter()
        }

        fun getDefaultFilter(): ConsensusFilter {
            val league = AppConfig.defaultLeague
            // Spread for basketball or football, MoneyLine otherwise or when no default league is
            // configured.
            val type = if (league?.isBasketball() == true || league?.isFootball() == true) LineType.Spread else LineType.MoneyLine
            // League id falls back to 1 without a configured league, and picker starts as "all".
            return ConsensusFilter(league?.id ?: 1, LineScope.Full, type, "all", Pair("Ap Top 25", "top"))
        }
    }

    override fun toString(): String {
        return "BetTrendFilter(leagueId=$leagueId, scope=$scope, type=$type, picker='$picker')"
    }

    /**
     * Resolved from leagueId on each call and may be null.
     */
    fun getLeague(): League? { return League.leagueFor(leagueId) }
}
