/*
 * Holds all correlated picks, the available picks and the overall performance figures, with each
 * list defaulting to empty.
 */
package com.renvanix.util

import com.renvanix.model.CorrelatedPick
import com.renvanix.model.CorrelatedPickPerformance

class CorrelatedPicksData(val allPicks: List<CorrelatedPick> = listOf(),
                          val availablePicks: List<CorrelatedPick> = listOf(),
                          val overallPerformances: List<CorrelatedPickPerformance> = listOf()) {
}
