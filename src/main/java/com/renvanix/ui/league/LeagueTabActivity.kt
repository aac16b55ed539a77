/*
 * Shows a league screen with a swipeable tab pager whose tab set follows the league filter held in
 * LeagueTabViewModel, together with a bottom filter menu. The shared tabs list is rebuilt by
 * updateTabsAndTitle and read by the inner PagerAdapter for page count, titles and fragments,
 * while currentTab follows page selection and drives screen-view tracking. Launch and new intents
 * are routed by handleIntent to logout, game, profile, competition-invite, upgrade and event
 * handling. Setup also starts billing and checks the rate-app popup counters, and onStart tests
 * the server connection and fetches best-bet records.
 */
package com.renvanix.ui.league

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.appsflyer.AppsFlyerLib
import com.google.android.material.tabs.TabLayout
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Screen
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.application.InitializationTask
import com.renvanix.extensions.queryStringToMap
import com.renvanix.global.GameTab
import com.renvanix.model.League
import com.renvanix.model.Session
import com.renvanix.model.Team
import com.renvanix.notifications.PushMgr
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.consensus.LeagueConsensusFragment
import com.renvanix.ui.game.GameActivity
import com.renvanix.ui.game.OnsideTabLayout
import com.renvanix.ui.global.BottomMenuDelegate
import com.renvanix.ui.global.BottomMenuLayout
import com.renvanix.ui.global.LeagueFilterFragment
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.league.LeagueTab.*
import com.renvanix.ui.league.gamelist.GameListFragment
import com.renvanix.ui.league.standings.StandingsFragment
import com.renvanix.ui.league.teams.TeamLeagueListFragment
import com.renvanix.ui.onsidePlus.BetTrendsListFragment
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.ui.social.SocialTabActivity
import com.renvanix.ui.team.TeamActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.BestBetsRepo
import com.renvanix.util.ConnectionMgr
import com.renvanix.util.DeviceUtils
import com.renvanix.util.Measure
import com.renvanix.util.Snack
import com.renvanix.util.Util
import com.renvanix.util.Utils
import com.renvanix.viewmodel.LeagueTabViewModel
import com.renvanix.viewmodel.StoreViewModel
import java.net.URI
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import timber.log.Timber

class LeagueTabActivity : BaseTabBarActivity(), LeagueScreenDelegate {

    override val contentResource = R.layout.activity_tab_league
    override val selectedBottomTab = TabBarItem.League

    /**
     * Starts at GameList and is replaced in onPageSelected; updateTabsAndTitle resets the pager to
     * the first page when this tab is no longer in tabs.
     */
    private var currentTab: LeagueTab = LeagueTab.GameList

    override fun getCurrentTab(): LeagueTab? = currentTab

    /**
     * Empty until updateTabsAndTitle fills it; pager positions are indexes into this list, so the
     * adapter and the tab layout read it directly.
     */
    private var tabs: List<LeagueTab> = listOf()
    private var pagerAdapter: PagerAdapter? = null
    /**
     * Built once in onCreate and returned by the adapter for the GameList tab, so that page reuses
     * one instance instead of a new fragment per getItem call.
     */
    private lateinit var gameListFragment: GameListFragment

    val model by viewModels<LeagueTabViewModel>()

    val storeModel by viewModels<StoreViewModel>()

    /**
     * Looked up on every access; the non-null assertion throws if the layout has no such view.
     */
    val bottomMenuLayout: BottomMenuLayout
        get() = findViewById(R.id.bottomMenuLayoutView)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When isAppRestoring() reports true, all setup below is skipped, including creation of
        // gameListFragment.
        if (isAppRestoring()) return

        // Must exist before resetPager and updateTabsAndTitle, because the adapter's fallback
        // branch returns this fragment.
        gameListFragment = GameListFragment.newInstance(toolbar, homeScreenDelegate = this)

        // On every filter change the tab list is rebuilt and the current tab tracked again,
        // scheduled through Utils.runOnUiThread with an argument of 800.
        model.getLeagueFilterObserver().observe(this, Observer {

            Utils.runOnUiThread(
                this,
                {
                    updateTabsAndTitle()
                    currentTab.trackScreenView(model)
                },
                800
            )
        })

        toolbar.showBankroll(this)
        // The adapter is created before updateTabsAndTitle so that its notifyDataSetChanged call
        // reaches a live adapter; tabs is still empty at this point.
        resetPager()
        updateTabsAndTitle()
        currentTab.trackScreenView(model)
        checkRatePopupParams()

        bottomMenuLayout.initialize(this, object : BottomMenuDelegate {
            // Created once per delegate object, so every getMenuFragment call returns the same
            // filter fragment.
            private val menuFragment = LeagueFilterFragment.newInstance()

            override fun getMenuFragment() = menuFragment
        })

        AppsFlyerLib.getInstance().start(this)

        // Handles the launch intent here; later intents arrive through onNewIntent and take the
        // same path.
        handleIntent(intent)
        // initialize billing client.
        storeModel.billingClientConnection.observe(this, Observer {
            // Purchases are fetched only after a successful billing connection; a failure is
            // observed and dropped.
            it.onSuccess {
                storeModel.fetchInAppPurchases()
            }.onFailure {
            }
        })

        val builder = BillingClient.newBuilder(this)
        storeModel.initializeBillingClient(builder)
    }

    private var currentPosition = 0

    /**
     * Creates a fresh adapter, binds it to the pager and tab layout, and records the selected
     * position and tab on every page change.
     */
    private fun resetPager() {

        pagerAdapter = PagerAdapter()

        findViewById<ViewPager>(R.id.leagueViewPager)!!.adapter = pagerAdapter

        // With at most five tabs, a limit of four keeps every page alive from any position, so
        // switching tabs does not recreate fragments.
        findViewById<ViewPager>(R.id.leagueViewPager)!!.offscreenPageLimit = 4
        findViewById<OnsideTabLayout>(R.id.leagueTabLayout)!!.setupWithViewPager(
            findViewById<ViewPager>(R.id.leagueViewPager)
        )

        findViewById<ViewPager>(R.id.leagueViewPager)!!.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // A position past the end of tabs falls back to GameList rather than indexing out
                // of range.
                currentTab =
                    if (position >= tabs.size) LeagueTab.GameList else tabs[position]
                currentTab.trackScreenView(model)
            }

        })
    }

    private fun setTabLayoutCustomView() {
        // Custom tab views are built only when consensus or bet trends are enabled; otherwise the
        // tab layout keeps its default titles.
        if (model.isConsensus() || model.isBetTrends()) {

            val tabLayout = findViewById<OnsideTabLayout>(R.id.leagueTabLayout)!!
            Timber.d("leagueTabLayout " + tabLayout.tabCount)
            val count = findViewById<OnsideTabLayout>(R.id.leagueTabLayout)!!.tabCount
            for (i in 0 until count) {

                // Inflated with no parent, so the layout params are set explicitly below.
                val indicator = LayoutInflater.from(this).inflate(R.layout.nav_tab, null) as LinearLayout

                // Width in dp is converted by Measure.densityInt; for example a Consensus-ordinal
                // tab gets 80 when selected and 100 when not, and any other position gets 70.
                val indicatorWidth = navWidth(i, i == currentPosition)
                val params: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(Measure.densityInt(indicatorWidth), LinearLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 0, 0)

                indicator.layoutParams = params
                indicator.setPadding(0, 0, 0, 0)

                val tabLabel: AppCompatTextView = indicator.findViewById<View>(R.id.tab_label)!! as AppCompatTextView
                val tabIcon = indicator.findViewById<View>(R.id.tab_icon)!! as AppCompatImageView

                // Indexes tabs by tab position, which relies on the tab layout having the same
                // count as tabs.
                tabLabel.text = tabs[i].label

                if (i == currentPosition) {
                    tabLabel.setTextColor(resources.getColor(R.color.tab_bar_dark_text_selected))
                    tabIcon.setImageResource(navIcons(i))
                }
                else {
                    tabLabel.setTextColor(resources.getColor(navUnSelectedColor(i)))
                    tabIcon.setImageResource(navIcons(i, false))
                }

                Timber.d("adding custom tab")
                findViewById<OnsideTabLayout>(R.id.leagueTabLayout)!!.getTabAt(i)?.customView =
                    indicator
            }


            findViewById<OnsideTabLayout>(R.id.leagueTabLayout)!!.addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {}

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val indicator = tab.customView
                    val tabLabel: AppCompatTextView? = indicator?.findViewById(R.id.tab_label)
                    val tabIcon: AppCompatImageView? = indicator?.findViewById(R.id.tab_icon)

                    // Restores the unselected width; onTabSelected changes only colour and icon.
                    val indicatorWidth = navWidth(tab.position, selected = false)
                    val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(Measure.densityInt(indicatorWidth), LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.setMargins(0, 0, 0, 0)
                    indicator?.layoutParams = params

                    tabLabel?.setTextColor(resources.getColor(navUnSelectedColor(tab.position)))
                    tabIcon?.setImageResource(navIcons(tab.position, false))

                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    val indicator = tab.customView
                    val tabLabel: AppCompatTextView? = indicator?.findViewById(R.id.tab_label)
                    val tabIcon: AppCompatImageView? = indicator?.findViewById(R.id.tab_icon)

                    tabLabel?.setTextColor(resources.getColor(R.color.tab_bar_dark_text_selected))

                    val navIcon = navIcons(tab.position)
                    tabIcon?.setImageResource(navIcon)

                }
            })
        }
    }

    /**
     * Matches positions against the enum ordinals of Consensus and Stats, not against their index
     * in the current tabs list.
     */
    private fun navWidth(position: Int, selected: Boolean = true): Int {
        return if (LeagueTab.Consensus.ordinal == position || LeagueTab.Stats.ordinal == position)
            if (selected) 80 else 100
        else
            70
    }

    private fun navIcons(position: Int, selected: Boolean = true): Int {
        return if (LeagueTab.Consensus.ordinal == position || LeagueTab.Stats.ordinal == position)
            // A selected Consensus or Stats tab and every other tab get 0, which setImageResource
            // treats as no image; only an unselected Consensus or Stats tab shows the attention
            // icon.
            if (selected) 0 else R.drawable.ic_attentionicon_new
        else
            0
    }

    private fun navUnSelectedColor(position: Int): Int {
        // Consensus and Stats positions are coloured green when unselected, all others use the
        // dark tab text colour.
        return if (LeagueTab.Consensus.ordinal == position || LeagueTab.Stats.ordinal == position)
            R.color.green
        else
            R.color.tab_bar_dark_text
    }

    override fun onStart() {
        super.onStart()

        // The server check runs on the IO dispatcher, and only the result reporting switches to
        // the main dispatcher.
        GlobalScope.launch(ApiScope.io) {
            val connectionTest = ConnectionMgr.checkServerConnection()

            withContext(ApiScope.main) {
                when (connectionTest) {
                    // Maintenance opens a dialog; NoServer and Error show the same error snack;
                    // other results show nothing.
                    InitializationTask.Result.Maintenance -> AppDialog.showMaintenanceDialog(
                        this@LeagueTabActivity
                    )
                    InitializationTask.Result.NoServer -> Snack.showError(R.string.noserver_lbl)
                    InitializationTask.Result.Error -> Snack.showError(R.string.noserver_lbl)
                    else -> {
                    }
                }
            }

            // Runs after the main-thread block returns, back on the IO dispatcher, whatever the
            // connection result was.
            BestBetsRepo.fetchBestBetRecords()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        PushMgr.clearNotifications()
        Session.fetchUserData()
    }

    override fun onPause() {
        // Pops one back-stack entry each time the activity pauses, before the superclass pause.
        supportFragmentManager.popBackStack()
        super.onPause()
    }

    override fun onBackPressed() {
        // With nothing on the back stack, finishAffinity closes this activity and the ones below
        // it in the task that share its affinity, instead of just this one.
        if (supportFragmentManager.backStackEntryCount == 0)
            finishAffinity()
        else
            super.onBackPressed()
    }

    override fun changeTab(tab: LeagueTab) {
        // indexOf returns -1 for a tab not in the current list; Math.max turns that into page 0.
        val i = tabs.indexOf(tab)
        findViewById<ViewPager>(R.id.leagueViewPager)!!.currentItem = Math.max(0, i)
    }

    fun initConferences() {
        bottomMenuLayout.toggleBottomMenu()
    }

    /**
     * Opens the screen of a team picked in the standings of [league].
     */
    fun openTeam(team: Team, league: League) {
        TeamActivity.open(team, this)
    }

    internal fun updateTabsAndTitle() {
        updateTitle()

        val filter = model.leagueFilter

        // Cases are tried in order, so a fight league gets only GameList and Standings even when
        // consensus or bet trends are on; with both on, the list is GameList, Standings,
        // Consensus, Stats, Teams.
        tabs = when {
            filter.league?.isFight() == true -> { listOf(GameList, Standings) }
            model.isConsensus() && model.isBetTrends() -> { listOf(GameList, Standings, Consensus, Stats, Teams)}
            model.isConsensus() -> { listOf(GameList, Standings, Consensus, Teams) }
            model.isBetTrends() -> { listOf(GameList, Standings, Stats, Teams) }
            else -> { listOf(GameList, Standings, Teams) }
        }

        // Tells the pager the page count and fragments may have changed so it rebinds to the new
        // tabs list.
        pagerAdapter?.notifyDataSetChanged()

        // If the filter removed the tab being shown, the pager jumps to the first page.
        if (tabs.indexOf(currentTab) == -1) {
            findViewById<ViewPager>(R.id.leagueViewPager)!!.currentItem = 0
            pagerAdapter?.notifyDataSetChanged()
        }

        // Every list built above has at least two entries, so the tab layout is shown and the
        // custom views refreshed.
        findViewById<OnsideTabLayout>(R.id.leagueTabLayout)!!.visibility = if(tabs.size <= 1) View.GONE else View.VISIBLE
        if (findViewById<OnsideTabLayout>(R.id.leagueTabLayout)!!.visibility == View.VISIBLE) {
            setTabLayoutCustomView()
        }
    }

    private fun handleIntent(intent: Intent) {
        Timber.d("handleIntent " + intent.data)

        // Log out requested
        if (intent.getBooleanExtra("logout", false)) {
            // A logout request opens the auth screen and finishes this activity before any other
            // extra is read.
            AuthActivity.open(this)
            finish()
            return
        }

        // A missing or non-numeric game extra gives null, and handling moves on to the user extra.
        val gameId = intent.getStringExtra("game")?.toLongOrNull()

        if (gameId != null) {
            // Loads the game off the main thread; if the response has no body or game, nothing
            // happens.
            apiScope.launch {
                ApiClient.game(gameId)
                        .body()
                        ?.game
                    ?.let { game ->
                        withContext(ApiScope.main) {
                            val type = intent.getStringExtra("gametype")

                            // These notification types jump to the first page and filter by the
                            // game's league; any other type opens the game screen on a tab chosen
                            // from gamectx and type, with empty strings for missing extras.
                            if (type == "gameOdds" || type == "gameBundle" || type == "gameScore") {
                                findViewById<ViewPager>(R.id.leagueViewPager)!!.currentItem = 0
                                model.updateLeagueFilter(game.league)
                            } else {
                                GameActivity.open(game,
                                        GameTab.fromNotification(intent.getStringExtra("gamectx") ?: "",
                                                type ?: "", game),
                                        this@LeagueTabActivity)
                            }
                        }
                    }
            }

            // Returns as soon as the request is launched, so a game extra hides any user extra or
            // data URI in the same intent.
            return
        }

        val userId = intent.getStringExtra("user")?.toLongOrNull()
        if (userId != null) {
            ProfileActivity.open(this, userId)
            return
        }

        // The data URI is matched by substring, in order; the short "/e" test comes last so the
        // invite and upgrade links are matched first.
        intent.dataString?.let {
            if (it.contains("/competitioninvite")) {
                // Check if user is logged in, if not open the auth screen
                if (Session.isAnonymous) {
                    // Anonymous users are sent to sign in and the invite is not processed.
                    AuthActivity.openForAnonymous(this)
                    return
                } else {
                    //only extract ref if it exists in the url
                    val params = URI(it).query.queryStringToMap
                    val compId = params["gid"]?.toLongOrNull()
                    val ref = params["ref"]

                    // Without a numeric gid the invite opens nothing; the ref is forwarded only
                    // when it is not blank.
                    if (compId != null) {
                        val socialIntent = Intent(this, SocialTabActivity::class.java)
                        socialIntent.putExtra("comp", compId)
                        if (!ref.isNullOrBlank()) {
                            socialIntent.putExtra("comp_invite", ref)
                        }
                        startActivity(socialIntent)
                        return
                    }
                }
            } else if (it.contains("/upgrade")) {
                EventOld.log("upgradeLink", mapOf("version" to DeviceUtils.versionName))
                Util.openGooglePlay(this)
                return
            } else if (it.contains("/e")) {
                val query = URI(it).query
                EventOld.reportGenericEvent(query)
            }
        }
    }

    private fun checkShowRatingPopup() {
        if (Session.account.isRatePopupShown)
            return

        val picksMade = Session.account.picksMadeCount
        val appOpened = Session.account.appOpenedCount

        Timber.i("checkShowRatingPopup, picksMade: $picksMade, appOpened:$appOpened")
        // && binds tighter than ||, so the popup needs two picks and two opens, or five opens
        // alone; for example picks 3 and opens 1 shows nothing, picks 0 and opens 5 shows it.
        if (picksMade >= 2 && appOpened >= 2 || appOpened >= 5) {
            Utils.runOnUiThread(this, {
                try {
                    AppDialog.showRateAppDialogs(this)
                    // The shown flag is saved only after the dialog call returns without throwing,
                    // so a failure lets a later check try again.
                    Session.account.isRatePopupShown = true
                    Session.saveAccount()
                } catch (ex: Exception) {
                    Timber.e(ex, "checkShowRatingPopup, runOnUiThread")
                }
            }, 5000)
        }
    }

    private fun checkRatePopupParams() {
        val account = Session.account!!
        Timber.i("checkRatePopupParams, rate popup shown? " + account.isRatePopupShown)

        val d = if (account.ratePopupShownDate != null)
              DateTime(account.ratePopupShownDate)
            else
              null

        // Counters are reset only when the stored popup version is older than the running version
        // and the stored date is missing or older than four weeks; for example version 10 stored,
        // version 12 running and a date five weeks back resets them, while a date two weeks back
        // does not.
        if (account.ratePopupVersion < DeviceUtils.versionCode &&
            ( d == null || d.isBefore(DateTime().minusWeeks(4)) ) )
        {
            account.picksMadeCount = 0
            account.appOpenedCount = 0

            account.isRatePopupShown = false
            account.ratePopupVersion = DeviceUtils.versionCode
            // Stores the date as a yyyy-MM-dd string, which is parsed back into a DateTime on the
            // next check.
            account.ratePopupShownDate = DateTime().toString("yyyy-MM-dd")
            Session.saveAccount()
        }
        // Runs whether or not the counters were just reset; after a reset both counters are 0, so
        // the popup is not shown this time.
        checkShowRatingPopup()
    }

    private fun updateTitle() {
    }

    /**
     * Maps each position in tabs to a fragment; every tab except GameList gets a new fragment on
     * each getItem call, built from the current league and conference.
     */
    inner class PagerAdapter : RenvanixPagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int): Fragment {

            val tab = tabs[position]
            return when (tab) {
                Standings -> StandingsFragment.newInstance(this@LeagueTabActivity)
                Teams -> TeamLeagueListFragment.newInstance(this@LeagueTabActivity)
                Stats -> BetTrendsListFragment.newInstance(
                    model.leagueFilter.league,
                    model.leagueFilter.conference,
                    true,
                    Screen.LeagueBetTrends
                )
                Consensus -> LeagueConsensusFragment.newInstance(
                    model.leagueFilter.league,
                    model.leagueFilter.conference,
                    true,
                    Screen.LeagueConsensus
                )
                else ->
                    gameListFragment as Fragment
            }
        }

        override fun getPageTitle(position: Int): String {
            return tabs[position].label
        }

        /**
         * Follows tabs, so the pager shows no pages until updateTabsAndTitle has filled the list.
         */
        override fun getCount() = tabs.size
    }
}
