/*
 * Holds the single current Parlay and, whenever one is set or created, posts a GameEvent for each
 * distinct game among its legs.
 */
package com.renvanix.util

import com.renvanix.events.GameEvent
import com.renvanix.model.Parlay
import com.renvanix.model.Session
import org.greenrobot.eventbus.EventBus

/***
 * Singleton for managing creation and updates of the Parlay object, and its legs.
 */
object ParlayManager {
    @JvmStatic var parlay: Parlay? = null
        private set
    @JvmStatic val hasParlay: Boolean get() = parlay != null

    /**
     * Set to true by updateParlay only; nothing here resets it.
     */
    var animateOnNextActivity = false

    fun updateParlay(parlay: Parlay) {
        this.parlay = parlay
        postParlayEvents()
        animateOnNextActivity = true
    }

    fun createParlay(): Parlay {
        val parlay = Parlay(0, Session.user)
        this.parlay = parlay
        postParlayEvents()
        return parlay
    }

    @JvmStatic fun clearParlay() {
        // Clears without posting events or changing animateOnNextActivity.
        parlay = null
    }

    fun postParlayEvents() {
        val games = mutableSetOf<Any?>()
        // The games set drops repeats, so two legs on the same game post one event, and a null
        // game counts once too.
        parlay?.legs?.forEach {
            if (!games.contains(it.game)) {
                EventBus.getDefault().post(GameEvent(it.game))
                games.add(it.game)
            }
        }
    }
}
