/*
 * Pages of the store. StoreActivity maps pager positions to values() in declaration order and
 * passes a tab by name in its intent, so changing the order or names changes which page opens.
 */
package com.renvanix.ui.store

import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track

/**
 * Pages of the store, in the order they are shown.
 */
enum class StoreTab {
    Onside,
    Bankroll;

    /**
     * The pager tab titles.
     */
    val label: String get() = when (this) {
        Onside -> "Onside+"
        Bankroll -> "Bankroll"
    }

    /**
     * Sends one screen event for the page that was shown.
     */
    fun trackScreenView() {
        when (this) {
            Onside -> Track.screen(Screen.OnsidePlusStore)
            Bankroll -> Track.screen(Screen.BankrollStore)
        }
    }
}
