/*
 * Concrete, open implementation of DailyPicksImpl. Every value is a constructor property with a
 * zero, false or null default, except user, which must be passed. The only computed member is
 * record.
 */
package com.renvanix.model

import org.joda.time.DateTime

open class DailyPicks(
        override val gameDate: DateTime? = null,
        override val isOpen: Boolean = false,
        override val user: UserHandle,
        override val pickCount: Int = 0,
        override val wins: Int = 0,
        override val losses: Int = 0,
        override val pushes: Int = 0,
        override val openPicks: Int = 0,
        override val net: Double = 0.toDouble(),
        override val wagered: Double = 0.toDouble(),
        override val atRisk: Double = 0.toDouble(),
        override val bankrollNet: Float = 0.toFloat(),
        override val bankrollWagered: Float = 0.toFloat(),
        override val bankrollAtRisk: Float = 0.toFloat()
) : DailyPicksImpl {

    /**
     * Shows wins and losses, and adds pushes only when there are more than zero: 5, 3, 0 gives
     * "5-3", while 5, 3, 2 gives "5-3-2".
     */
    override val record: String
        get() = "$wins-$losses${if (pushes > 0) "-$pushes" else ""}"
}
