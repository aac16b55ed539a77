/*
 * Holds a league's calendar of game dates, weeks and events, and also acts as a CacheObject so it
 * can be stored and read back by key. The companion's cacheKey builds the key for storing, and
 * fromCache uses the same key to read it back.
 */
package com.renvanix.api.legacy.responses

import com.google.gson.annotations.SerializedName
import com.renvanix.persistence.sqlite.CacheDataSource
import com.renvanix.persistence.sqlite.CacheObject
import com.renvanix.serialization.Serializer
import org.joda.time.DateTime
import org.joda.time.LocalDate

data class GamesCalendarResponse(val leagueId: Int = 0,
                                 val conferenceId: String? = null,
                                 @SerializedName("gameDates") val dates: List<LocalDate>? = null,
                                 @SerializedName("gameWeeks") val weeks: List<CalendarWeek>? = null,
                                 val events: List<CalendarEvent>? = null) : CacheObject {
    override val cacheKey: String
        get() {
            // A non-numeric conferenceId becomes null, so league 5 with "12" gives
            // game_list_calendar_5_12, while "x" gives game_list_calendar_5_null.
            return cacheKey(leagueId, conferenceId?.toIntOrNull())
        }

    override val cacheExpires: DateTime
        get() {
            // This is computed on each read, so expiry is 23 hours after the moment it is asked
            // for.
            return DateTime.now().plusHours(23)
        }

    override val cacheData: String
        get() {
            return Serializer.toJson(this)
        }

    companion object {

        fun cacheKey(leagueId: Int?, conferenceId: Int?): String {
            return "game_list_calendar_${leagueId}_${conferenceId}"
        }

        fun fromCache(leagueId: Int?, conferenceId: Int?): GamesCalendarResponse? {
            return CacheDataSource.fetchObjectFromJson(cacheKey = cacheKey(leagueId, conferenceId), cls = GamesCalendarResponse::class.java)
        }
    }
}
