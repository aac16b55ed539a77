/*
 * Holds a user's bankroll figures and drip and ads allowances, and derives display values from
 * them. The displayed amount takes pending winnings, the level-up reward and the reward stored on
 * the shared Account out of the total.
 */
package com.renvanix.api.response

import com.renvanix.extensions.decimal0
import com.renvanix.model.Account
import com.renvanix.model.bankroll.BankrollWinnings
import com.renvanix.model.bankroll.LevelUp
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import java.io.Serializable
import kotlin.math.roundToInt

class UserBankroll(
    val date: String? = null,
    val total: Int = 0,
    val atRisk: Int = 0,
    val toWin: Float = 0f,
	var unitBet: Int = 10,
    val drip: DripResponse = DripResponse(),
    val winnings: BankrollWinnings? = null,
    val reward: Float? = null,
) : Serializable {
    /**
     * Example: total 500, winnings 20.4, level-up reward 30 and reward 9.2 give 440.4, which
     * rounds to 440. Missing values count as zero.
     */
    val amountDisplay: Int
        get() = if (CoachMarkMgr.show(CoachMark.Welcome)) {
            // While CoachMarkMgr.show is true for Welcome, the amount shown is zero.
            0
        } else {
            (total -
                (Account.get.bankrollWinnings?.amount ?: 0f) -
                (Account.get.levelUp?.bankrollRewardAmount ?: 0) -
                (Account.get.reward ?: 0f)).roundToInt()
        }

    var rewardPopupShown = false
    /**
     * This uses >=, while atMaxDrip uses ==, so a count above the maximum passes only this check.
     */
    val hasMaxDrip: Boolean
        get() = drip.availableDrip >= drip.maxDrip

    val hideDrip: Boolean
        get() = drip.nextDripTime == null

    val hideAds: Boolean
        get() = drip.nextAdsTime == null

    val dripAvailable: Boolean
        get() = drip.availableDrip > 0

    val adsAvailable: Boolean
        get() = drip.availableAds > 0

    val atMaxDrip: Boolean
        get() = drip.maxDrip == drip.availableDrip

    val dripDisplay: String
        get() = drip.maxDrip.decimal0

    val adsDisplay: String
        get() = drip.maxAds.decimal0

    /**
     * Requires a next drip time, because hideDrip is true when it is null.
     */
    val showDripAlert: Boolean
        get() = atMaxDrip && dripAvailable && !hideDrip
}
