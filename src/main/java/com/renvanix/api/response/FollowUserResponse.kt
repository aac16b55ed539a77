/*
 * Carries a bankroll and a level, optional bankroll feature items, and a pending pick count that
 * defaults to zero.
 */
package com.renvanix.api.response

import androidx.annotation.Keep
import com.renvanix.model.bankroll.BankrollFeatureItem

@Keep
data class FollowUserResponse(val bankroll: UserBankroll,
                              val features: MutableList<BankrollFeatureItem>? = null,
                              val pendingPicks: Int = 0,
                              val level: UserLevel)
