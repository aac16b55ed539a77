/*
 * Holds one subscription's state and expiry date; isExpired is checked against the current time on
 * every read, and isBestBets is true for two category values.
 */
package com.renvanix.model

import java.io.Serializable

import org.joda.time.DateTime

data class Subscription(
        val active: Boolean,
        val subscriptionName: String,
        val description: String,
        val expiration: DateTime,
        val type: String = "correlated-picks",
        val maxTrackedUsers: Int? = null,
        val category: String? = null
) : Serializable {

    val isExpired: Boolean get() = expiration.isBeforeNow

    val isBestBets: Boolean
        get() = category == "best_bets_subscription" || category == "day_pass"
}
