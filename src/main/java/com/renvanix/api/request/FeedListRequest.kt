/*
 * Adds optional feed filters to a paginated request; each setter skips null and returns the same
 * instance for chaining.
 */
package com.renvanix.api.request

import org.joda.time.DateTime

class FeedListRequest : PaginatedRequest() {
    fun withPTEnabled(enabled: Boolean?): FeedListRequest {
        if (enabled != null) {
            put("pt_enabled", enabled)
        }
        return this
    }
    fun withPTGEnabled(enabled: Boolean?): FeedListRequest {
        if (enabled != null) {
            put("pt_g_enabled", enabled)
        }
        return this
    }
    fun withGameConsensus(gameConsensus: Boolean?): FeedListRequest {
        if (gameConsensus != null) {
            put("game_consensus", gameConsensus)
        }
        return this
    }
    fun withGameId(gameId: Long?): FeedListRequest {
        if (gameId != null) {
            put("game_id", gameId)
        }
        return this
    }

    /**
     * The date is sent as epoch milliseconds from Joda's millis, so its time zone does not change
     * the value.
     */
    fun withBefore(date: DateTime?): FeedListRequest {
        if (date != null) {
            put("before_timestamp", date.millis)
        }
        return this
    }

    /**
     * Uses the same millisecond form as withBefore, and setting both puts both keys.
     */
    fun withSince(date: DateTime?): FeedListRequest {
        if (date != null) {
            put("since_timestamp", date.millis)
        }
        return this
    }

}
