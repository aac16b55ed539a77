/*
 * Holds a user's level, progress and unit-bet limits. The display getters subtract the Account's
 * levelDelta, so level 5 with a delta of 2 shows as 3.
 */
package com.renvanix.api.response

import com.renvanix.model.Account
import com.renvanix.model.bankroll.LevelUp
import java.io.Serializable

class UserLevel(
    val level: Int = 1,
    val progress: Float = 0f,
    val minUnitBet: Int = 10,
    val maxUnitBet: Int = 1000000,
    val unitBetOptions: List<UnitBetOption> = listOf(),
    val defaultUnitBet: Int? = null,
    val levelUp: LevelUp? = null,
) : Serializable {
    val levelDisplay: Int
        get() = level - (Account.get.levelDelta?.level ?: 0)

    val levelProgressDisplay: Float
        get() = progress - (Account.get.levelDelta?.progress ?: 0f)
}
