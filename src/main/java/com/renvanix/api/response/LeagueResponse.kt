/*
 * Wraps the league list and default league id as a CacheObject. cacheData turns the whole object
 * into JSON through Serializer under one fixed key, and fromCache reads it back from
 * CacheDataSource under that same key.
 */
package com.renvanix.api.response

import com.renvanix.model.League
import com.renvanix.persistence.sqlite.CacheDataSource
import com.renvanix.persistence.sqlite.CacheObject
import com.renvanix.serialization.Serializer

import org.joda.time.DateTime

class LeagueResponse(
    val leagues: List<League>? = null,
    val defaultLeagueId: Int = 0): CacheObject {

    override val cacheKey: String = CACHE_KEY
    /**
     * This is computed on each read, so a read at 10:00 gives 09:00 the next day.
     */
    override val cacheExpires: DateTime
        get() = DateTime.now().plusHours(23)

    override val cacheData: String
        get() = Serializer.toJson(this)

    companion object {
        private const val CACHE_KEY = "league_response"

        // This uses the same key that cacheKey exposes, so it finds what was stored from this
        // class.
        fun fromCache(): LeagueResponse? {
            return CacheDataSource.fetchObjectFromJson(CACHE_KEY, LeagueResponse::class.java)
        }
    }
}
