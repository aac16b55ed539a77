/*
 * Describes which game list is shown: a league, optionally narrowed to a conference, or a special
 * filter item. fromLeagueFilterState converts the shared LeagueFilter state into one of these.
 * toPropertyMap then turns it into the subSection and conference analytics properties used by
 * screen tracking. The fields can only be set through the constructors.
 */
package com.renvanix.ui.league.gamelist

import com.renvanix.analytics.Property
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.util.AppConfig

class GameListFilter {
    var league: League? = null
        private set
    var conference: Conference? = null
        private set
    var item: GameListFilterItem? = null
        private set

    constructor(league: League? = null) {
        this.league = league
    }

    constructor(league: League, conference: Conference? = null) {
        this.league = league
        this.conference = conference
    }

    constructor(item: GameListFilterItem) {
        this.item = item
    }

    /**
     * True only when built with no league, e.g. GameListFilter() or GameListFilter(null).
     */
    fun isEmpty(): Boolean {
        return league == null && conference == null && item == null
    }

    companion object {
        /**
         * A league in the state takes priority over its filter item, and the conference is carried
         * along only with a league; when the state has neither, the app's default league is used.
         */
        fun fromLeagueFilterState(state: LeagueFilter): GameListFilter {
            val league = state.league
            val filter = state.filter
            return if (league != null) {
                GameListFilter(league, state.conference)
            } else if (filter != null) {
                GameListFilter(filter)
            } else {
                GameListFilter(AppConfig.defaultLeague)
            }
        }
    }

    val toPropertyMap: Map<Property, Any?>
        get() {
            val conference = this.conference
            val league = this.league
            val item = this.item
            // Conference is checked before league. A league with a conference fills both
            // properties, a league alone sends an empty conference, an item sends its analytics
            // name as subSection, and an empty map results when nothing is set.
            return if (conference != null) {
                mapOf(
                        Pair(Property.subSection, league?.shortName ?: ""),
                        Pair(Property.conference, conference.shortName)
                )
            } else if (league != null) {
                mapOf(
                        Pair(Property.subSection, league.shortName),
                        Pair(Property.conference, "")
                )
            } else if (item != null) {
                val value = item.analyticsValue
                if (value != null) {
                    mapOf(
                            Pair(Property.subSection, value),
                            Pair(Property.conference, "")
                    )
                } else {
                    mapOf()
                }
            } else {
                mapOf()
            }
        }


    override fun toString(): String {
        // An absent item prints as null.
        return "GameListFilter(league=${league?.shortName}, conference=${conference?.shortName}, item=${item.toString()})"
    }
}
