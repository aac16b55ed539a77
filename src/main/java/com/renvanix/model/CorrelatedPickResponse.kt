/*
 * Groups purchased and available picks with optional overall performance figures.
 */
package com.renvanix.model

class CorrelatedPickResponse (
        val purchasedPicks: List<CorrelatedPick>,
        val availablePicks: List<CorrelatedPick>,
        val overallPerformance: List<CorrelatedPickPerformance>?
)
