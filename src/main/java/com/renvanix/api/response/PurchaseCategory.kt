/*
 * Lists purchase categories, each paired with the string the server uses.
 */
package com.renvanix.api.response

enum class PurchaseCategory(val serverValue: String) {
    daypass("day_pass"),
    bankroll("bankroll"),
    correlatedPicks("correlated_picks"),
    bestBetSubscriptions("best_bets_subscription")
}
