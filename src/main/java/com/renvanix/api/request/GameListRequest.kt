/*
 * Builds the query-parameter map for a game-list call. The constructor seeds the league and
 * conference or poll ids, the device time zone and fixed flags. The with* setters then add or
 * overwrite keys and return the same map, so calls can chain. A null argument leaves the map
 * unchanged.
 */
package com.renvanix.api.request

import com.renvanix.extensions.serverFormat
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.ui.league.gamelist.GameListFilterItem
import org.joda.time.LocalDate
import java.util.TimeZone

class GameListRequest @JvmOverloads constructor(@Transient val league: League? = null, conference: Conference? = null) :
    HashMap<String, Any?>() {
    init {
        league?.let { this["league_id"] = it.id }
        // A poll conference sends poll_id, and also conference_id unless isAllDiv1Poll() is true,
        // so both keys can carry the same id.
        conference?.let {
            if (it.isPoll) this["poll_id"] = it.id
            if (!it.isAllDiv1Poll()) this["conference_id"] = it.id
        }

        this["timezone"] = TimeZone.getDefault().id
        this["include_soccer"] = true
        this["supports_banner"] = true
        this["include_euro_lines"] = true
        this["tip_sheet"] = false
    }

    @JvmOverloads
    fun withDates(dateStart: LocalDate?, dateEnd: LocalDate? = null): GameListRequest = apply {
        dateStart?.let { this["date_start"] = it.serverFormat }
        dateEnd?.let { this["date_end"] = it.serverFormat }
    }

    fun withFilter(item: GameListFilterItem?): GameListRequest = apply {
        item?.let { this["filter"] = it.value }
    }

    fun withGroups(groups: Boolean?): GameListRequest = apply {
        groups?.let { this["include_groups"] = it }
    }

    fun withEuroLines(lines: Boolean?): GameListRequest = apply {
        // Overwrites the true default set in init; null keeps it.
        lines?.let { this["include_euro_lines"] = it }
    }

    fun withState(state: String?): GameListRequest = apply {
        state?.let { this["state"] = it }
    }
}
