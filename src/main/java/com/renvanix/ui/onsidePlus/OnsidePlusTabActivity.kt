/*
 * Hosts the three-page pager of consensus, bet trends and best bets under a bottom tab bar. It
 * also wires a league or conference filter menu that pushes each choice into the bet-trends and
 * consensus view models. During creation it sets up the pager and tabs, clears the correlated-pick
 * banner flag, and observes correlated-pick results. It then applies any page request carried in
 * the launch intent and installs the league filter. Each resume shows the refresh spinner and
 * reloads both pick lists; the spinner is hidden when correlated-pick data arrives.
 */
package com.renvanix.ui.onsidePlus

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.renvanix.R
import com.renvanix.analytics.Screen
import com.renvanix.events.CorrelatedPickGameListBannerDismissedEvent
import com.renvanix.model.Account
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.model.Session
import com.renvanix.persistence.AppCache
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.consensus.LeagueConsensusFragment
import com.renvanix.ui.global.BottomMenuDelegate
import com.renvanix.ui.global.BottomMenuFragment
import com.renvanix.ui.global.BottomMenuLayout
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.ui.global.TabBarItem
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.CorrelatedPicksData
import com.renvanix.util.Snack
import com.renvanix.viewmodel.BestBetViewModel
import com.renvanix.viewmodel.BetTrendsViewModel
import com.renvanix.viewmodel.ConsensusViewModel
import com.renvanix.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_tab_onside_plus.*
import org.greenrobot.eventbus.EventBus

/**
 * These are the intent extra keys for opening this screen. Only the best-bet-type value is read
 * here, through a literal with the same text.
 */
const val INTENT_BEST_BET_LEAGUE = "best_bet_league"
const val INTENT_BEST_BET_CONFERENCE_ID = "best_bet_conference_id"
const val INTENT_BEST_BET_CONFERENCE_NAME = "best_bet_conference_name"
const val INTENT_BEST_BET_TYPE = "best_bet_type"

class OnsidePlusTabActivity : BaseTabBarActivity() {

    override val contentResource: Int = R.layout.activity_tab_onside_plus
    override val selectedBottomTab: TabBarItem = TabBarItem.OnsidePlus
    fun getBottomMenuLayout(): BottomMenuLayout = findViewById<View>(R.id.bottomMenuLayoutView) as BottomMenuLayout
    private val model: BestBetViewModel by viewModels()
    private val userModel: UserViewModel by viewModels()
    internal val betTrendModel: BetTrendsViewModel by viewModels()
    internal val consensusModel: ConsensusViewModel by viewModels()
    private var league: League? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When isAppRestoring returns true, nothing below runs: no pager, observers or filter menu
        // are set up in this pass.
        if (isAppRestoring()) return

        toolbar.showBankroll(this)

        viewPager.adapter = PagerAdapter()
        // There are only three pages, so a limit of 4 keeps every created page alive while
        // swiping.
        viewPager.offscreenPageLimit = 4
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                val adapter = viewPager.adapter as RenvanixPagerAdapter
                // Only the best-bets page is a BestBetListFragment. The safe cast yields null for
                // the other pages, so only that page is tracked.
                val fragment = adapter.getItem(position) as? BestBetListFragment
                fragment?.track()
            }
        })
        tabLayout.setTabLayoutCustomView(
            intArrayOf(0),
            0,
            arrayOf(
                getString(R.string.consensus_lbl),
                getString(R.string.bet_trends),
                getString(R.string.best_bets)
            )
        )

        // The counter goes up on every creation that passes the restore check. The banner flag is
        // cleared and its dismissal event is posted only when the flag was still set.
        AppCache.correlatedPickBannerViews++
        if (AppCache.showCorrelatedBannerGameList) {
            AppCache.showCorrelatedBannerGameList = false
            EventBus.getDefault().post(CorrelatedPickGameListBannerDismissedEvent())
        }

        model.correlatedPicksData.observe(this, Observer {
            // The spinner shown in onResume is hidden on every emission, whether it succeeds or
            // fails.
            toolbar.hideRefreshing()
            it.onSuccess { value: CorrelatedPicksData? ->
                if (value != null) {
                    Session.info.unreadCorrelatedPicks = 0
                    if (value.availablePicks.isNotEmpty()) {
                        // This stores the newest pick time. For example, picks at 1000 and 5000
                        // millis store 5000. The list is known to be non-empty here, so the
                        // previous value is kept only when that newest pick's date is null.
                        Account.get.correlatedPicksLastShown =
                            value.availablePicks.maxByOrNull { m -> m.date.millis }?.date?.millis
                                ?: Account.get.correlatedPicksLastShown
                        Account.save()
                    }
                }
            }
            // A failure with a null message is shown to the user as nothing.
            it.onFailure { err ->
                err.message?.let { msg ->
                    Snack.showError(msg)
                }
            }
        })

        handleIntent(intent)

        // The coach mark is marked complete as soon as show returns true, so it counts as seen
        // after a single showing.
        if (CoachMarkMgr.show(CoachMark.Renvanix)) {
            CoachMarkMgr.complete(CoachMark.Renvanix)
        }
        initLeagues()
    }

    fun initLeagues() {
        // Each call re-initializes the bottom menu with a new delegate. It replaces any menu set
        // up earlier, including a conference menu from initConferences.
        getBottomMenuLayout().initialize(this, object : BottomMenuDelegate {
            override fun getMenuFragment(): BottomMenuFragment =
                BetTrendsFilterFragment.newInstance(object : BetTrendsFilterFragment.BetTrendsFilterListener {
                    override fun onFilterUpdated(league: League) {
                        // Both view models receive the same league so that the bet-trends and
                        // consensus pages stay filtered alike. The menu is toggled only after both
                        // updates.
                        betTrendModel.updateFilterLeague(league)
                        consensusModel.updateFilterLeague(league)
                        getBottomMenuLayout().toggleBottomMenu()
                    }
                })
        })
    }

    fun initConferences(league: League) {
        getBottomMenuLayout().initialize(this, object : BottomMenuDelegate {
            override fun getMenuFragment(): BottomMenuFragment =
                BetTrendsConferenceFilterFragment.newInstance(league, object : BetTrendsConferenceFilterFragment.BetTrendsFilterListener {
                    override fun onFilterUpdated(conference: Conference) {
                        betTrendModel.updateFilterConference(conference)
                        consensusModel.updateFilterConference(conference)
                        getBottomMenuLayout().toggleBottomMenu()
                    }
                })
        })
    }

    /**
     * The spinner is shown before the refresh is requested, so that the correlated-pick observer
     * has a spinner to hide when data arrives.
     */
    override fun onResume() {
        super.onResume()
        toolbar.showRefreshing()
        model.refreshCorrelatedPicks()
        model.refreshBestBets()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            // This literal has the same text as INTENT_BEST_BET_TYPE. An unknown non-null name
            // makes valueOf throw IllegalArgumentException.
            val bbTypeStr: String? = intent.getStringExtra("best_bet_type")
            bbTypeStr?.let {
                val bbType = BestBetType.valueOf(it)

                // BetTrends opens page 2 and Complete opens page 1. Any other type leaves the
                // current page unchanged.
                if (bbType == BestBetType.BetTrends) {
                    viewPager.setCurrentItem(2, true)
                } else if (bbType == BestBetType.Complete) {
                    viewPager.setCurrentItem(1, true)
                }
            }
        }
    }

    inner class PagerAdapter : RenvanixPagerAdapter(supportFragmentManager) {

        /**
         * The titles must stay in the same order as the pages that getItem returns.
         */
        override fun getPageTitle(position: Int): String {
            return when (position) {
                0 -> getString(R.string.consensus_lbl)
                1 -> getString(R.string.bet_trends)
                else -> getString(R.string.best_bets)
            }
        }

        override fun getCount() = 3

        override fun getItem(position: Int): Fragment = when (position) {
            0 -> LeagueConsensusFragment.newInstance(null, null, false, Screen.OnsidePlusConsensus)
            1 -> BetTrendsListFragment()
            else -> BestBetListFragment.newInstance(BestBetType.ComingUp)
        }
    }
}
