/*
 * Holds one side's serializable game statistics: total points, period entries, hit and error
 * counts, bookings, and fight figures such as strikes and takedowns.
 */
package com.renvanix.model.game

import java.io.Serializable

/**
 * Every field defaults to null except totalPoints, which defaults to 0. The fight counters and
 * percentages are non-null with zero defaults. The period list is mutable because the hockey state
 * removes and clears its entries.
 */
open class GameStateStats(val totalPoints: Int? = 0,
                          val period: MutableList<GameState.Period>? = null,
                          val hitCount: Int? = null,
                          val errorCount: Int? = null,
                          val bookings: List<Booking>? = null,
                          val knockdowns: Int = 0,
                          val significantStrikes: Int = 0,
                          val significantStrikesAttempted: Int = 0,
                          val significantStrikePercentage: Float = 0f,
                          val submissionAttempts: Int = 0,
                          val takedowns: Int = 0,
                          val takedownsAttempted: Int = 0,
                          val takedownPercentage: Float = 0f,
                          val totalStrikes: Int = 0,
                          val totalStrikesAttempted: Int = 0,
                          val totalStrikePercentage: Float = 0f) : Serializable
