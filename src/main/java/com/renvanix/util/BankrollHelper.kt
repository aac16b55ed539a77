/*
 * Keeps the user's bankroll and level state in step with server responses and decides which
 * bankroll popup to show next. Updates come either from the observer registered in init or from
 * direct calls. updateBankrollResponse compares the new values with Session.user, adds winnings
 * and rewards onto Account, saves, posts EventBus events, then calls checkShowModals.
 * checkShowModals schedules at most one item per call, in fixed priority: level animation, level
 * popup, winnings, reward, then the special store offer. Each is opened after a delay on the main
 * thread. The public flags are shared with code that sets them from outside.
 */
package com.renvanix.util

import androidx.lifecycle.Observer
import com.renvanix.R
import com.renvanix.api.response.UserBankroll
import com.renvanix.api.response.UserLevel
import com.renvanix.api.response.UserResponse
import com.renvanix.application.OnsideSports
import com.renvanix.events.BankrollAmountChangedEvent
import com.renvanix.events.BankrollLevelEvent
import com.renvanix.global.CrashLog
import com.renvanix.model.Account
import com.renvanix.model.Session
import com.renvanix.model.bankroll.BankrollWinnings
import com.renvanix.model.bankroll.LevelDelta
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.StoreRepo
import com.renvanix.persistence.UserRepo
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.bankroll.BankrollLevelModalActivity
import com.renvanix.ui.bankroll.BankrollRewardModalActivity
import com.renvanix.ui.bankroll.BankrollWinningModalActivity
import com.renvanix.ui.bankroll.iap.BankrollSpecialModalActivity
import com.renvanix.ui.nux.WelcomeModalActivity
import com.renvanix.ui.profile.ToolbarProfileView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

object BankrollHelper {

    /**
     * Gates checkShowSpecialModal: no special offer is considered while this is false.
     */
    var bankrollStorePageViewed = false
    // reward modal is not shown while set
    var rewardPopupShown = false

    init {
        // observeForever must be called on the main thread, hence the Main-dispatcher launch. The
        // observer is never removed, so every successful user emission feeds
        // updateBankrollResponse.
        CoroutineScope(Dispatchers.Main).launch {
            UserRepo.appUserObserver.observeForever(object : Observer<Result<UserResponse>> {
                override fun onChanged(it: Result<UserResponse>) {
                    // Failed results are skipped; showAnyModals keeps its default of true, so each
                    // emission may also schedule a popup.
                    it.getOrNull()?.let { user ->
                        updateBankrollResponse(user.userDetail.bankroll, user.userDetail.level)
                        user
                    }
                }
            })
        }
    }

    fun getItemForModal(): PurchaseItem? {
        // Picks the first store item flagged modal whose sku AppCache has not marked as shown and
        // whose skuDetails are loaded. It returns null if the item list is not loaded or nothing
        // qualifies.
        return StoreRepo.bankrollItemsHack.value?.firstOrNull {
            it.modal && !AppCache.bankrollModalShown(
                it.sku
            ) && it.skuDetails != null
        }
    }

    fun checkShowModals() {
        Account.get.levelUp?.let { levelUp ->
            if (levelUp.levelProgressDifference > 0) {
                GlobalScope.launch {
                    delay(1000)

                    withContext(Dispatchers.Main) {
                        val activity =
                            OnsideSports.instance.activeActivity as? BaseToolbarActivity

                        // If the toolbar is not showing the bankroll or the profile view is
                        // missing, nothing is scheduled. Lower-priority popups then wait for a
                        // later call, because of the return below.
                        if (activity?.toolbar?.showingBankroll == true &&
                            activity.toolbar.findViewById<ToolbarProfileView>(R.id.toolbarProfileView) != null
                        ) {
                            activity.toolbar.findViewById<ToolbarProfileView>(R.id.toolbarProfileView)
                                ?.checkShowLevelAnimation()
                            GlobalScope.launch {
                                delay(500)
                                withContext(Dispatchers.Main) {
                                    BankrollHelper.checkShowModals()
                                }
                            }
                        }
                    }
                }
                return
            }
            if (!levelUp.popupShown) {
                GlobalScope.launch {
                    delay(1500)
                    withContext(Dispatchers.Main) {
                        OnsideSports.instance.activeActivity?.let { activity ->
                            if (Account.get.levelUp != null && !activity.isFinishing && !Account.get.levelUp!!.popupShown) {
                                Account.get.levelUp?.let { levelUp ->
                                    levelUp.popupShown = true
                                }
                                BankrollLevelModalActivity.open(activity)
                            }
                        }
                    }
                }
                return
            }
        }

        Account.get.bankrollWinnings?.let {
            // This return exits checkShowModals itself, so winnings already marked shown also
            // block the reward and special popups until bankrollWinnings is cleared.
            if (it.popupShown) return
            GlobalScope.launch {
                delay(2500)
                withContext(Dispatchers.Main) {
                    OnsideSports.instance.activeActivity?.let { activity ->
                        if (!activity.isFinishing && !it.popupShown) {
                            BankrollWinningModalActivity.open(activity)
                        }
                    }
                }
            }
            return
        }

        Account.get.reward?.let {
            Timber.d("rewardPopupShown $rewardPopupShown")
            // Likewise, a pending reward with rewardPopupShown set stops the special-offer check
            // entirely.
            if (rewardPopupShown) return
            GlobalScope.launch {
                delay(2500)
                withContext(Dispatchers.Main) {
                    OnsideSports.instance.activeActivity?.let { activity ->
                        Timber.d("rewardPopupShown $rewardPopupShown")
                        if (!activity.isFinishing && !rewardPopupShown) {
                            BankrollRewardModalActivity.open(activity)
                        }
                    }
                }
            }
            return
        }
        checkShowSpecialModal()
    }

    /**
     * Returns true once a modal is scheduled, even if it later does not open because the welcome
     * modal is showing or the activity is finishing.
     */
    fun checkShowSpecialModal(): Boolean {
        if (!bankrollStorePageViewed) return false
        if (getItemForModal() == null) return false


        GlobalScope.launch {
            delay(2500)
            withContext(Dispatchers.Main) {
                if (WelcomeModalActivity.showingWelcomeModal) {
                    return@withContext
                }
                OnsideSports.instance.activeActivity?.let { activity ->
                    if (!activity.isFinishing) {
                        BankrollSpecialModalActivity.open(activity)
                    }
                }
            }
        }
        return true
    }

    val since get() = AppCache.bankrollSince

    /**
     * The new bankroll is written into Session first, so the later total comparison finds no
     * increase. bankrollIncrease then comes only from a level-up reward.
     */
    fun updateBankrollResponseNotFromUser(
        bankrollResponse: UserBankroll,
        levelResponse: UserLevel? = null
    ) {
        Session.user.bankroll = bankrollResponse
        updateBankrollResponse(bankrollResponse, levelResponse)
    }

    fun updateBankrollResponse(
        bankrollResponse: UserBankroll,
        levelResponse: UserLevel? = null,
        showAnyModals: Boolean = true
    ) {
        // The date is stored only when the response carries one; otherwise the previous
        // bankrollSince stays.
        bankrollResponse.date?.let {
            AppCache.bankrollSince = it
        }

        var levelIncreased = false
        var bankrollIncrease = false
        try {
            if (levelResponse != null) {
                val oldLevel = Session.user.level.level
                var oldLevelProgress = Session.user.level.progress
                // An old level of zero or less produces no delta, but the new level is still
                // stored below.
                if (oldLevel > 0) {
                    if (levelResponse.level > Session.user.level.level) {
                        // Example: old level 3 at progress 0.75, new level 5 gives LevelDelta(2,
                        // 0.25). maxOf keeps the fraction from going negative if the old progress
                        // exceeded 1.
                        Account.get.levelDelta =
                            LevelDelta(
                                levelResponse.level - oldLevel,
                                maxOf(0f, 1f - oldLevelProgress)
                            )
                        levelIncreased = true
                    } else if (levelResponse.progress > oldLevelProgress) {
                        // Example: same level, progress 0.2 to 0.5 gives LevelDelta(0, 0.3),
                        // capped at 1.
                        Account.get.levelDelta = LevelDelta(
                            0,
                            minOf(levelResponse.progress - oldLevelProgress, 1f)
                        )
                        levelIncreased = true
                    }
                }
                Session.user.level = levelResponse
                // Overwritten whenever a level response is given, so a response without levelUp
                // clears a pending one.
                Account.get.levelUp = levelResponse.levelUp
            }

            // bankroll counts as increased if the amount grew or the level-up carries a bankroll reward
            bankrollIncrease = (bankrollResponse.total > Session.user.bankroll.total) ||
                (Account.get.levelUp?.bankrollRewardAmount ?: 0 > 0)
            Timber.d("bankrollIncrease: $bankrollIncrease")
        } catch (ex: Throwable) {
            // State already written before the failure stays, and levelIncreased may already be
            // true. Winnings, rewards, saving and events still run.
            CrashLog.record(ex)
            Timber.e(ex, "updateBankrollResponse")
        }



        // Winnings accumulate until cleared elsewhere. Example: existing 100 over 3 picks plus new
        // 50 over 2 gives 150 over 5, with since taken from the new winnings.
        bankrollResponse.winnings?.let { winnings ->
            val existing = Account.get.bankrollWinnings
            if (existing != null) {
                Account.get.bankrollWinnings = BankrollWinnings(
                    existing.amount + winnings.amount,
                    existing.picks + winnings.picks,
                    winnings.since
                )
            } else {
                Account.get.bankrollWinnings = winnings
            }
        }

        // Rewards are summed as floats. Example: existing 10 plus new 5 gives 15.
        bankrollResponse.reward?.let { reward ->
            val newReward = reward.toFloat()
            val existing = Account.get.reward
            if (existing != null) {
                val existingFloat = existing.toFloat()
                Account.get.reward = existingFloat + newReward
            } else {
                Account.get.reward = newReward
            }
        }

        // Saved once, after all changes and before events are posted or modals checked.
        Account.save()


        if (levelIncreased) {
            EventBus.getDefault().post(BankrollLevelEvent())
        }
        with(EventBus.getDefault()) {
            // The amount animation is only for plain increases. Example: a level-up carrying a
            // reward makes bankrollIncrease true, but its non-null levelUp sets showAnimation to
            // false.
            val showAnimation = bankrollIncrease &&
                    levelResponse?.levelUp == null &&
                    bankrollResponse.winnings == null &&
                    bankrollResponse.reward == null
            post(BankrollAmountChangedEvent(showAnimation))
        }
        // Passing false lets a caller update state without scheduling any popup.
        if (showAnyModals) {
            BankrollHelper.checkShowModals()
        }
    }
}
