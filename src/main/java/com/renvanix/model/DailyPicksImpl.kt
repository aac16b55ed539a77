/*
 * Contract for one user's daily pick totals: counts, money amounts as Double, bankroll amounts as
 * Float, and a record string; serializable.
 */
package com.renvanix.model

import java.io.Serializable

import org.joda.time.DateTime

interface DailyPicksImpl : Serializable {
    val gameDate: DateTime?
    val isOpen: Boolean
    val user: UserHandle
    val pickCount: Int
    val wins: Int
    val losses: Int
    val pushes: Int
    val openPicks: Int
    val net: Double
    val wagered: Double
    val atRisk: Double
    val bankrollNet: Float
    val bankrollWagered: Float
    val bankrollAtRisk: Float
    val record: String
}
