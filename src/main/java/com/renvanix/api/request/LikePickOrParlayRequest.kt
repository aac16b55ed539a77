/*
 * Like-action map for a pick, parlay or pick ticket; each setter adds its id only for a non-null
 * argument, and several can be set together.
 */
package com.renvanix.api.request

import com.renvanix.model.Parlay
import com.renvanix.model.Pick

class LikePickOrParlayRequest(val like: Boolean? = null) : LikeRequest(like) {

    fun withPick(pick: Pick?) = apply {
        pick?.let { this["pickId"] = it.id }
    }

    fun withParlay(parlay: Parlay?) = apply {
        parlay?.let { this["parlayId"] = it.id }
    }

    fun withPickTicketId(id: String?) = apply {
        id?.let { this["pickTicketId"] = it }
    }
}
