/*
 * Open base class holding finished best bets; BestBetResponse extends it and passes along its
 * completed list.
 */
package com.renvanix.api.response

import com.renvanix.model.BestBet

open class BestBetPastResponse(
        val completed: List<BestBet> = emptyList())
