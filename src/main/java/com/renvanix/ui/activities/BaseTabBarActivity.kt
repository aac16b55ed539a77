/*
 * Base activity for screens with a bottom tab bar. It finds the tab bar view on first use and
 * caches it, and hides the bar while the soft keyboard is open. On each resume it highlights the
 * subclass's selected tab and then runs a chain of first-run prompts. Only the first matching
 * branch of that chain fires per pass. The companion openTab maps a tab item to its activity and
 * starts it with clear-top and fade animations, copying data and extras from an optional intent.
 * The subscribe modal uses request code 8787, and its result reruns the prompt chain.
 */
package com.renvanix.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.GameListRequest
import com.renvanix.application.OnsideSports
import com.renvanix.events.BankrollAmountChangedEvent
import com.renvanix.extensions.rootContentViewGroup
import com.renvanix.global.CrashLog
import com.renvanix.model.Session
import com.renvanix.persistence.AppCache
import com.renvanix.ui.global.BottomTabBar
import com.renvanix.ui.global.KeyboardToggle
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.global.overlays.InfoOverlayView
import com.renvanix.ui.global.overlays.OverlayPosition
import com.renvanix.ui.league.LeagueTabActivity
import com.renvanix.ui.league.gamelist.GameListFilterItem
import com.renvanix.ui.nux.WelcomeModalActivity
import com.renvanix.ui.onsidePlus.OnsidePlusSubscribeModalActivity
import com.renvanix.ui.onsidePlus.OnsidePlusTabActivity
import com.renvanix.ui.picks.PickGameListActivity
import com.renvanix.ui.profile.ChangePasswordActivity
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.ui.social.SocialTabActivity
import com.renvanix.ui.toppickers.PickersTabActivity
import com.renvanix.util.ApiLifecycleScope
import com.renvanix.util.BankrollHelper
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.Measure
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.joda.time.LocalDate
import timber.log.Timber

abstract class BaseTabBarActivity : BaseToolbarActivity(), BottomTabBar.TabBarListener {
    /**
     * Filled on the first successful access of bottomTabBar; later reads skip findViewById.
     */
    private var bottomTabBarCache: BottomTabBar? = null
    private var keyboardToggle: KeyboardToggle? = null
    abstract val selectedBottomTab: TabBarItem
    /**
     * Scope for the game-list request made in checkShowMakePickCoachMark.
     */
    private var apiScopeTop = ApiLifecycleScope()

    /**
     * Throws a RuntimeException when the layout has no R.id.bottomTabBar view. Because onResume
     * reads this first, every subclass layout must include that view.
     */
    val bottomTabBar: BottomTabBar
        get() {
            if (bottomTabBarCache != null) {
                return bottomTabBarCache!!
            }

            bottomTabBarCache = findViewById(R.id.bottomTabBar)

            if (bottomTabBarCache == null) {
                throw RuntimeException("BaseTabBarActivity must include the BottomTabBar view located by: R.id.bottomTabBar")
            }
            else {
                return bottomTabBarCache!!
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this returns early, keyboardToggle stays null, which the safe call in onDestroy
        // allows for.
        if (isAppRestoring()) return

        rootContentViewGroup?.let {
            keyboardToggle = KeyboardToggle(it, object : KeyboardToggle.Listener {
                override fun onKeyboardToggled(keyboardVisible: Boolean) {
                    // GONE rather than INVISIBLE, so the bar gives up its space while the keyboard
                    // is shown.
                    bottomTabBar.visibility = if (keyboardVisible) View.GONE else View.VISIBLE
                }
            })
        }
    }

    override fun onDestroy() {
        keyboardToggle?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        // Initialized before super.onResume so the bar reflects selectedBottomTab each time the
        // screen returns.
        bottomTabBar.initialize(this, selectedBottomTab)
        super.onResume()
        checkShowModals()
        BankrollHelper.checkShowModals()

        // Cleared after checkShowModals has read it synchronously, so the subscribe prompt is not
        // chosen again on later resumes.
        if (AppCache.branchLogin) {
            AppCache.branchLogin = false
        }
    }

    /**
     * Branches are checked in priority order: password reset, subscribe after branch login,
     * welcome, make pick, profile, leaderboard, Renvanix. Only the first true one runs.
     */
    private fun checkShowModals() {
        if (OnsideSports.getInstance().isUsingResetPassword) {
            ChangePasswordActivity.open(this, true)
        }
        else if (AppCache.branchLogin && !Session.user.hasBestBetsSubscription) {
            // lifecycleScope cancels this one-second wait if the activity is destroyed first. Code
            // 8787 brings control back through onActivityResult.
            lifecycleScope.launch {
                delay(1000L)
                OnsidePlusSubscribeModalActivity.open(this@BaseTabBarActivity, 8787)
            }
        }
        else if (CoachMarkMgr.show(CoachMark.Welcome)) {
            if (Session.user.hasNotWageredBankroll) {
                lifecycleScope.launch {
                    delay(1000)
                    // Checked again because the coach-mark state may change during the one-second
                    // delay.
                    if (CoachMarkMgr.show(CoachMark.Welcome)) {
                        withContext(ApiScope.main) {
                            WelcomeModalActivity.open(this@BaseTabBarActivity, AppCache.coachMarksNewUser)
                        }
                    }
                }
            }
            else {
                // User has already wagered from their bankroll, so the welcome is skipped
                CoachMarkMgr.complete(CoachMark.Welcome)
                // Subscribers are told the bankroll changed even though no welcome modal appeared.
                EventBus.getDefault().post(BankrollAmountChangedEvent(false))
            }
        }
        else if (CoachMarkMgr.show(CoachMark.MakePick)) {
            checkShowMakePickCoachMark()
        }
        else if (CoachMarkMgr.show(CoachMark.Profile)) {
            // Offsets are in density-independent units, for example 70 and 1. A tap marks the
            // coach mark complete before opening the profile.
            InfoOverlayView.showTouchOverlay(CoachMark.Profile, this, OverlayPosition(Measure.densityInt(70), Measure.densityInt(1), true, true), Runnable {
                CoachMarkMgr.complete(CoachMark.Profile)
                ProfileActivity.open(this@BaseTabBarActivity, Session.user)
            })
        }
        else if (CoachMarkMgr.show(CoachMark.LeaderBoard)) {
            // Same pattern as the profile mark: a tap completes the mark and then opens the
            // Pickers tab through openTab.
            InfoOverlayView.showTouchOverlay(CoachMark.LeaderBoard, this, OverlayPosition(Measure.densityInt(-70), Measure.densityInt(-5), false, false), Runnable {
                CoachMarkMgr.complete(CoachMark.LeaderBoard)
                openTab(TabBarItem.Pickers, this@BaseTabBarActivity)
            })
        }
        else if (CoachMarkMgr.show(CoachMark.Renvanix)) {
            InfoOverlayView.showTouchOverlay(CoachMark.Renvanix, this, OverlayPosition(Measure.densityInt(70), Measure.densityInt(-5), false, true), Runnable {
                CoachMarkMgr.complete(CoachMark.Renvanix)
                openTab(TabBarItem.OnsidePlus, this@BaseTabBarActivity)
            })
        }
    }

    fun checkShowMakePickCoachMark() {
        // Guarded here as well because this method is public and can be called outside the chain.
        if (!CoachMarkMgr.show(CoachMark.MakePick)) return
        apiScopeTop.launch {
            // Covers games with active lines from today up to the same day one month later.
            val request = GameListRequest().withFilter(GameListFilterItem.ActiveLines).withDates(LocalDate.now(), LocalDate.now().plusMonths(1))
            val response = ApiClient.gameList(request)
            // Only point at picks when there are games with active lines
            if (response.body()?.games.isNullOrEmpty()) return@launch
            // The overlay is built on ApiScope.main, not on the scope that made the request.
            withContext(ApiScope.main) {
                InfoOverlayView.showTouchOverlay(CoachMark.MakePick, this@BaseTabBarActivity, OverlayPosition(Measure.densityInt(0), Measure.densityInt(-5), false, false), Runnable {
                    openTab(TabBarItem.Pick, this@BaseTabBarActivity)
                })
            }
        }
    }

    override fun onPostResume() {
        // Cleared before super.onPostResume, after onResume and its prompts have run.
        OnsideSports.getInstance().appJustResumed = false
        super.onPostResume()
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        // Matches the code passed when opening the subscribe modal. branchLogin was already
        // cleared in onResume, so the rerun moves past the subscribe branch.
        if (reqCode == 8787) {
            checkShowModals()
        }
    }

    // TabBarItem selected listener
    override fun newTabBarItemSelected(item: TabBarItem) {
        openTab(item, this)
        // Replaces the default transition with the same fade used by openTab and finish.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
    }

    override fun currentTabBarItemSelected(item: TabBarItem) {
        // Reselecting a tab does nothing except League inside LeagueTabActivity, which toggles its
        // bottom menu.
        if (this is LeagueTabActivity && item == TabBarItem.League) {
            bottomMenuLayout.toggleBottomMenu()
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the fade applies to the closing transition.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
    }

    companion object {
        /**
         * Exposed as a static method so non-Kotlin callers can invoke it without the companion.
         */
        @JvmStatic
        fun openTab(item: TabBarItem, context: Context, intentToPass: Intent? = null) {
            Timber.i("setOnNavigationItemSelectedListener: $item")
            CrashLog.record("Tab Selected: $item")

            // The when has no else branch, so adding a TabBarItem value requires a new branch
            // here.
            val tabClass = when (item) {
                TabBarItem.League -> LeagueTabActivity::class.java
                TabBarItem.Pickers -> PickersTabActivity::class.java
                TabBarItem.Pick -> PickGameListActivity::class.java
                TabBarItem.OnsidePlus -> OnsidePlusTabActivity::class.java
                TabBarItem.Social -> SocialTabActivity::class.java
            }

            val intent = Intent(context, tabClass)
            // CLEAR_TOP reuses an existing instance of the tab and finishes the activities stacked
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Data is copied even when it is null, while extras are merged only when the passed
            // intent has some.
            intent.data = intentToPass?.data
            if (intentToPass?.extras != null) {
                intent.putExtras(intentToPass.extras!!)
            }
            // The options bundle gives the launch the same fade used for tab switches.
            context.startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_fade_in, R.anim.activity_fade_out).toBundle())
        }
    }
}
