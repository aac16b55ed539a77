/*
 * Holds one user's pick tallies for a game date in a competition, as a data class implementing
 * DailyPicksImpl. It also carries optional group and penalty fields, and derives a record string
 * from the win, loss and push counts.
 */
package com.renvanix.model

import org.joda.time.DateTime

/**
 * Every count and money field defaults to zero, so only user must be supplied. Data-class equality
 * and copy cover every constructor field, including the penalty ones.
 */
data class CompetitionDailyPick(override val gameDate: DateTime? = null,
                                override val isOpen : Boolean = false,
                                override val user: UserHandle,
                                override val pickCount: Int  = 0,
                                override val wins: Int  = 0,
                                override val losses: Int  = 0,
                                override val pushes: Int  = 0,
                                override val openPicks: Int  = 0,
                                override val net: Double  = 0.0,
                                override val wagered: Double  = 0.0,
                                override val atRisk: Double  = 0.0,
                                override val bankrollNet: Float = 0F,
                                override val bankrollWagered: Float = 0F,
                                override val bankrollAtRisk: Float = 0F,
                                val groupId:Long? = null,
                                val penaltyAssessed : Int? = null,
                                val penaltyPeriodStart: String? = null,
                                val penaltyPeriodEnd: String? = null,
                                val competition: Competition? = null): DailyPicksImpl {
    override val record: String
        get() {
            // Pushes appear only when positive: wins 5, losses 3, pushes 0 gives 5-3, and pushes 2
            // gives 5-3-2.
            return "$wins-$losses${if (pushes > 0) "-$pushes" else ""}"
        }
}
