/*
 * Splits best bets into upcoming, in-progress and completed lists; the completed list goes to the
 * BestBetPastResponse constructor.
 */
package com.renvanix.api.response

import com.renvanix.model.BestBet

class BestBetResponse(
        val comingUp: List<BestBet> = emptyList(),
        val inProgress: List<BestBet> = emptyList(),
        completed: List<BestBet> = emptyList()) : BestBetPastResponse(completed)
