/*
 * Shows one game's screen. It reads a Game and a starting GameTab from the launching Intent, asks
 * the leaderboard view model for a header, and then builds the tab pager and the toolbar title
 * from the game. While the screen is resumed, a timer re-fetches the game with its live pool; each
 * fetched game keeps the previously held pool if it lacks one, replaces `game`, runs
 * fetchGameLeaderBoard again and is posted as a GameEvent on EventBus. Once a header is stored,
 * fetchGameLeaderBoard skips the network and only reapplies the game. A bottom bar for picking and
 * posting is shown while picking is active or the Feed tab is selected, and it slides out or in
 * through the hide and show delegate callbacks.
 */
package com.renvanix.ui.game

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.util.Size
import android.view.View
import android.view.ViewStub
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.events.GameEvent
import com.renvanix.extensions.addLogoFor
import com.renvanix.extensions.formatShortDayAndTime
import com.renvanix.extensions.openBottomSheet
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanSize
import com.renvanix.global.GameTab
import com.renvanix.global.TeamTab
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.Team
import com.renvanix.model.game.GameStateBaseball
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.game.feed.GameFeedFragment
import com.renvanix.ui.game.matchup.GameMatchupFragment
import com.renvanix.ui.game.pbp.GamePlaysFragment
import com.renvanix.ui.game.sentiments.GameSentimentsFragment
import com.renvanix.ui.game.uimodel.GameHeaderUIModel
import com.renvanix.ui.global.BaseballDiamondView
import com.renvanix.ui.global.FootballGridView
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.ui.livepool.LivePoolFragment
import com.renvanix.ui.nux.WelcomeModalActivity
import com.renvanix.ui.picks.PickActivity
import com.renvanix.ui.post.PostCommentActivity
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.ui.team.TeamActivity
import com.renvanix.util.AppConfig
import com.renvanix.util.BankrollHelper
import com.renvanix.util.ConnectionMgr
import com.renvanix.util.Measure
import com.renvanix.util.ParlayManager
import com.renvanix.util.Snack
import com.renvanix.util.Utils
import com.renvanix.viewmodel.LeaderBoardViewModel

import java.util.Locale
import java.util.Timer

import kotlin.concurrent.timer

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * Acts as the GameHeaderDelegate handed to every tab fragment, so fragments can change tabs, open
 * the live pool, pick, post and hide or show the bottom bar through this activity.
 */
class GameActivity : BaseToolbarActivity(), GameHeaderView.GameHeaderDelegate {
    /**
     * Replaced by updateGame and by fetchGameWithLivePool. The pager adapter reads it whenever it
     * creates a fragment or a tab title, so it must be set before the pager exists.
     */
    internal lateinit var game: Game

    lateinit private var model: LeaderBoardViewModel
    /**
     * Stays null until a leaderboard result succeeds. While it is null, every fetchGameLeaderBoard
     * call starts a new fetch. Fragments created while it is null receive null.
     */
    private var gameHeaderUIModel: GameHeaderUIModel? = null

    /**
     * tabs is what the pager shows and tab is the selected entry. updateGame falls back to tabs[0]
     * when tab is no longer in the list.
     */
    private var tabs = GameTab.defaultTabs
    private var tab: GameTab = GameTab.Odds

    /**
     * Ensures the adapter, the tab strip and the page listener are attached only once, although
     * initPagerAndGame runs after every refresh.
     */
    private var pagerInitialized: Boolean = false

    /**
     * At most one game request is kept: both fetch methods cancel the previous job before starting
     * a new one.
     */
    private var apiJob: Job? = null
    private var schedule: Timer? = null
    private var button_bar: CardView? = null
    private var baseballDiamondView: BaseballDiamondView? = null
    private var footballGridView: FootballGridView? = null
    /**
     * isBottomLayoutVisible records the slide state. bottomLayoutHeight is the distance the bar
     * moves down when hidden.
     */
    private var isBottomLayoutVisible = true
    private var bottomLayoutHeight: Float? = 0F

    override val contentResource = R.layout.activity_game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When isAppRestoring() reports true, setup stops here, so model and game stay
        // uninitialized.
        if (isAppRestoring()) return

        button_bar = findViewById(R.id.button_bar)
        // This is read before the first layout pass, so it may be 0. hide() reads it again when it
        // is not positive.
        bottomLayoutHeight = button_bar?.height?.toFloat()

        model = ViewModelProvider(this).get(LeaderBoardViewModel::class.java)
        Timber.d("after treatment")

        // A missing Game extra, or one of the wrong type, ends the activity, and the return leaves
        // onCreate before anything reads game.
        game = (intent.getSerializableExtra(keyGame) as? Game) ?: run {
            finish()
            return
        }
        (intent.getSerializableExtra(keyTab) as? GameTab)?.let {
            tab = it
        }

        // The pager is built only after the header result arrives, whether it succeeds or fails,
        // so the first fragments can receive the header.
        fetchGameLeaderBoard()

        val leagueName = game.league?.shortName ?: ""
        EventOld.log(
            "GameScreen",
            mapOf(
                "league" to leagueName,
                "gameId" to game.id.toString(),
                "gameStatus" to game.status.name
            )
        )
        tab.trackScreenView(game)

        // Scheduled through Utils.runOnUiThread with a delay argument of 1500. The bankroll modals
        // are skipped while the welcome modal is showing.
        Utils.runOnUiThread(this, Runnable {
            if (!WelcomeModalActivity.showingWelcomeModal) {
                BankrollHelper.checkShowModals()
            }
        }, 1500)

        setBottomView()

        // The same rule is applied again in onPageSelected: the bar shows while picking is active
        // or on the Feed tab, and the post button shows only on Feed.
        setBottomViewVisibility(game.isPickingActive || tab == GameTab.Feed)

        findViewById<TextView>(R.id.button_post)!!.visibility =
            if (tab == GameTab.Feed) View.VISIBLE else View.GONE
    }

    /**
     * The pick button is shown and wired only while picking is active; it logs StartPick with type
     * "match". The post button's label changes with picking state, but it opens onPost in both
     * cases.
     */
    private fun setBottomView() {

        setPickButton()

        if (game.isPickingActive) {
            findViewById<TextView>(R.id.button_pick)?.setOnClickListener {
                val map = hashMapOf<Property, String>().apply {
                    this[Property.type] = "match"
                }
                Track.event(Event.StartPick, map)
                onPick()
            }
            findViewById<TextView>(R.id.button_pick)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.button_post)?.setText(R.string.post_btn)
        } else {
            findViewById<TextView>(R.id.button_pick)?.visibility = View.GONE
            findViewById<TextView>(R.id.button_post)?.setText(R.string.postongame_btn)
        }

        findViewById<TextView>(R.id.button_post)?.setOnClickListener {
            onPost()
        }

    }

    /**
     * The label depends on whether a parlay exists. onResume calls this again, so changes made on
     * other screens are reflected on return.
     */
    private fun setPickButton() {
        findViewById<TextView>(R.id.button_pick)?.setText(
            if (ParlayManager.hasParlay) R.string.addtoparlay_btn else R.string.makepick_btn
        )
    }

    /**
     * With a header already stored, this skips the network and only reapplies the current game.
     * Otherwise it fetches and registers an observer on this activity's lifecycle.
     */
    internal fun fetchGameLeaderBoard() {

        if (gameHeaderUIModel != null) {
            initPagerAndGame()
            return
        }
        game.myPicksCount
        // A completed game only uses its live pool when the user is subscribed to it
        val livePoolId = if (game.isComplete && game.livePool?.isSubscribed != true) {
            null
        } else {
            game.livePool?.poolId
        }

        // Example: a complete game whose live pool is not subscribed passes null here, while an
        // in-progress game passes its pool id, or null when it has no pool.
        model.fetchGameLeaderBoard(livePoolId, game.id, game.league)
        model.gameLeaderBoardObserver.observe(this, Observer { result ->
            Timber.d("Got game leader board")
            // A failed result leaves gameHeaderUIModel null, but the pager is still built so the
            // screen is usable without a header.
            result.getOrNull()?.let {
                gameHeaderUIModel = it
                initPagerAndGame()
            } ?: run {
                initPagerAndGame()
            }
        })
    }

    /**
     * The pager is initialized first so that updateGame finds an adapter to compare tabs against
     * and to select a page in.
     */
    private fun initPagerAndGame() {
        initializePager()
        updateGame(game)
    }

    private fun initializePager() {
        if (pagerInitialized) return
        pagerInitialized = true

        findViewById<ViewPager>(R.id.viewPager)!!.adapter = PagerAdapter()
        // Keeps up to six pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        findViewById<ViewPager>(R.id.viewPager)!!.offscreenPageLimit = 6
        findViewById<OnsideTabLayout>(R.id.tabLayout)!!.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        findViewById<ViewPager>(R.id.viewPager)!!.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Selecting Sentiment may open the consensus dialog. A position outside tabs leaves
            // tab unchanged, but the post button is still updated from the current tab.
            override fun onPageSelected(position: Int) {
                if (position < tabs.size) {
                    tab = tabs[position]
                    tabs[position].trackScreenView(game)
                    if (tabs[position] == GameTab.Sentiment) {
                        showConsensusDialog()
                    }
                    setBottomViewVisibility(game.isPickingActive || tab == GameTab.Feed)
                }
                findViewById<TextView>(R.id.button_post)!!.visibility =
                    if (tab == GameTab.Feed) View.VISIBLE else View.GONE
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }

    private fun setBottomViewVisibility(isVisible: Boolean) {
        button_bar?.isVisible = isVisible
    }

    /**
     * Skipped for users with a best-bets subscription, or after the dialog has already been shown
     * in this process, since the flag lives in the companion object. Both buttons log
     * ConsensusPopUpClick with different types; "preface" also opens the Onside store tab.
     */
    private fun showConsensusDialog() {
        if (Session.user.hasBestBetsSubscription || !showConsensusDialog) {
            return
        }
        Track.event(Event.ConsensusPopUpAppeared, mapOf(Property.propertyValue to (game.league?.shortName
            ?: ""), Property.gameState to game.gameEventState))

        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.activity_welcome_onside)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // The flag is cleared as soon as the dialog is shown, so returning to the Sentiment tab
        // does not show it again.
        showConsensusDialog = false
        dialog.findViewById<View>(R.id.consent)!!.setOnClickListener {
            Track.event(Event.ConsensusPopUpClick, mapOf(Property.propertyValue to (game.league?.shortName
                ?: ""), Property.gameState to game.gameEventState, Property.type to "x_out"))
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.preface)!!.setOnClickListener {
            Track.event(Event.ConsensusPopUpClick, mapOf(Property.propertyValue to (game.league?.shortName
                ?: ""), Property.gameState to game.gameEventState, Property.type to "store"))
            StoreActivity.open(this, StoreTab.Onside)
            dialog.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cancels any earlier timer first, so repeated resumes never leave two refresh timers
        // running.
        schedule?.cancel()

        val scheduleName = "game_screen"
        // Both delay and period are 20 * 1000 = 20000 ms. Ticks post to the main thread and only
        // refresh games in progress while online.
        schedule = timer(scheduleName, false, autoRefreshSecondsPending * 1000, autoRefreshSecondsPending * 1000) {
            runOnUiThread {
                if (game.isInProgress && ConnectionMgr.isOnlineIfNotNotify()) {
                    fetchGameWithLivePool()
                }
            }
        }
        // Refreshes once immediately instead of waiting for the first tick. Unlike the tick, this
        // call does not check the game state or connectivity.
        fetchGameWithLivePool()

        setPickButton()
    }


    override fun onPause() {
        // Stops periodic refresh while paused. A request already in flight is not cancelled here.
        schedule?.cancel()
        super.onPause()
    }

    /**
     * Unlike fetchGameWithLivePool, this does not assign the fetched game to `game`. It merges the
     * pool, reruns fetchGameLeaderBoard with the current game and posts the fetched game.
     */
    private fun fetchGame() {
        toolbar.showRefreshing()

        apiJob?.cancel()
        apiJob = apiScope.launch {
            val response = ApiClient.game(game.id)
            // UI updates run on ApiScope.main. A null body, or a body without a game, shows an
            // error snackbar.
            withContext(ApiScope.main) {
                toolbar.hideRefreshing()
                response.body()?.game?.let {
                    setLivePoolFromGameFeed(it)
                    fetchGameLeaderBoard()
                    EventBus.getDefault().post(GameEvent(it))
                } ?: run {
                    Snack.showError("There was an issue updating this game")
                }
            }
        }
    }

    /**
     * Called by onResume, by each timer tick and after a live pool submission. Only the first
     * entry of the returned games list is used, and an empty list shows the error snackbar.
     */
    fun fetchGameWithLivePool() {
        toolbar.showRefreshing()

        apiJob?.cancel()
        apiJob = apiScope.launch {
            val response = ApiClient.gameWithLivePool(game.id)
            withContext(ApiScope.main) {
                toolbar.hideRefreshing()
                response.body()?.games?.firstOrNull()?.let {
                    // The live pool is merged before the game is replaced, so
                    // setLivePoolFromGameFeed can keep the pool already held.
                    setLivePoolFromGameFeed(it)
                    game = it
                    // The header is usually stored by now, so this goes straight to updateGame,
                    // which refreshes the title, the sport view and the tabs.
                    fetchGameLeaderBoard()
                    EventBus.getDefault().post(GameEvent(it))
                } ?: run {
                    Snack.showError("There was an issue updating this game")
                }
            }
        }
    }

    private fun updateGame(game: Game) {
        this.game = game

        updateTitle()

        // The sport view is inflated from its ViewStub the first time an in-progress baseball or
        // football game is shown, then reused. It is updated only when gameState exists. A game
        // not in progress hides both views.
        if (game.isInProgress) {
            if (game.isBaseball) {
                if (baseballDiamondView == null) baseballDiamondView = findViewById<ViewStub>(R.id.baseballStub)!!.inflate() as BaseballDiamondView
                if (game.gameState != null) baseballDiamondView?.update(game)
            } else if (game.isFootball) {
                if (footballGridView == null) footballGridView = findViewById<ViewStub>(R.id.footballStub)!!.inflate() as FootballGridView
                if (game.gameState != null) footballGridView?.update(game)
            }
        }
        else {
            baseballDiamondView?.visibility = View.GONE
            footballGridView?.visibility = View.GONE
        }

        // The adapter is replaced only when the tab list itself changes, so a routine refresh does
        // not recreate the fragments.
        val updatedTabs = GameTab.tabsFor(game)
        if (!updatedTabs.contentEquals(tabs)) {
            Timber.d("new tabs")
            tabs = updatedTabs
            findViewById<ViewPager>(R.id.viewPager)!!.adapter = PagerAdapter()
        }
        // This relies on tabsFor returning at least one tab.
        if (!tabs.contains(tab))
            tab = tabs[0]

        val tabIdx = tabs.indexOf(tab)
        val tabName = tab.toString()
        findViewById<ViewPager>(R.id.viewPager)!!.let {
            Timber.d("tabIdx $tabIdx $tabName ${it.currentItem}")

            // setCurrentItem is called only for a real change, which also avoids a repeated
            // page-selected callback and screen-view event.
            if (it.currentItem != tabIdx) {
                it.setCurrentItem(tabIdx, true)
            }
        }
        // A single tab needs no tab strip.
        findViewById<OnsideTabLayout>(R.id.tabLayout)!!.visibility =
            if (tabs.size != 1) View.VISIBLE else View.GONE
    }

    /**
     * Mutates the fetched game. When the fresh data has no live pool, the pool already held on
     * `game` is copied across, so a refresh never drops it.
     */
    private fun setLivePoolFromGameFeed(gameFeed: Game) {
        if (gameFeed.livePool == null) {
            gameFeed.livePool = game.livePool
        }
    }

    /**
     * For soccer the home team goes on the left. For other sports the local homeTeam actually
     * holds the away team, so the away side is on the left with awayTotalPoints. Fighting uses
     * display names and a "vs" middle label.
     */
    fun updateTitle() {
        val homeTeam = if (game.isSoccer) {
            game.homeTeam
        } else {
            game.awayTeam
        }
        val awayTeam = if (game.isSoccer) {
            game.awayTeam
        } else {
            game.homeTeam
        }
        val home = if (game.isFighting)  homeTeam.displayName else homeTeam.shortName
        val away = if (game.isFighting)  awayTeam.displayName else awayTeam.shortName
        val gs = game.gameState
        if (game.isFighting) {
            findViewById<AppCompatTextView>(R.id.toolbarGameLeft)!!.setText(home)
            findViewById<AppCompatTextView>(R.id.toolbarGameRight)!!.setText(away)
            findViewById<AppCompatTextView>(R.id.toolbarGameMiddle)!!.text = getString(R.string.vs_lbl)
        } else if (game.isInProgressOrComplete) {
            val homeScore = if (game.isSoccer) gs?.homeTotalPoints else gs?.awayTotalPoints
            val awayScore = if (game.isSoccer) gs?.awayTotalPoints else gs?.homeTotalPoints
            val homeTitle = SpannableString(home + "\n" + (homeScore ?: 0))
            val awayTitle = SpannableString(away + "\n" + (awayScore ?: 0))
            updateTeamTitle(findViewById(R.id.toolbarGameLeft)!!, homeTitle, homeTeam, true)
            updateTeamTitle(findViewById(R.id.toolbarGameRight)!!, awayTitle, awayTeam, true)

            if (game.isComplete) {
                findViewById<AppCompatTextView>(R.id.toolbarGameMiddle)!!.text = game.gameStatusTicker
            } else if (game.isBaseball) {
                // Example: an inning detail of "Top 5th" becomes "TOP\n5TH". A missing detail, or
                // a state that is not GameStateBaseball, gives "V".
                val inningDetail =
                    (gs as? GameStateBaseball)?.inningDetail?.uppercase(Locale.getDefault())?.replace(" ", "\n")
                        ?: "V"
                findViewById<AppCompatTextView>(R.id.toolbarGameMiddle)!!.text = inningDetail
            } else if (game.isSoccer || game.isFootball) {
                // In-progress games of other sports leave the middle text as it was.
                findViewById<AppCompatTextView>(R.id.toolbarGameMiddle)!!.text =
                    game.gameStatusTicker.replace(" ", "\n")
            }
        } else {
            // Before the game starts, each side shows its record under the name, in light gray at
            // 0.85 size, and the middle shows the start date and time.
            val homeRecord = homeTeam.record
            val awayRecord = awayTeam.record
            val homeTitle = SpannableString(home + "\n" + homeRecord)
            val awayTitle = SpannableString(away + "\n" + awayRecord)
            updateTeamTitle(findViewById(R.id.toolbarGameLeft)!!, homeTitle, homeTeam, false)
            updateTeamTitle(findViewById(R.id.toolbarGameRight)!!, awayTitle, awayTeam, false)
            findViewById<AppCompatTextView>(R.id.toolbarGameMiddle)!!.text =
                game.startDate.formatShortDayAndTime()
        }

        // When logos are enabled for the league, each side gets its team logo at getBounds() size.
        if (AppConfig.showLogos(game.leagueId)) {
            findViewById<TextView>(R.id.toolbarGameLeft)!!
                .addLogoFor(homeTeam, getBounds())
            findViewById<TextView>(R.id.toolbarGameRight)!!
                .addLogoFor(awayTeam, getBounds(), 2)
        }
    }

    /**
     * The logo size is given in density units: 24x18 for fighting, otherwise 30x30.
     */
    fun getBounds(): Size = if (game.isFighting) Size(Measure.densityInt(24), Measure.densityInt(18))
    else Size(Measure.densityInt(30), Measure.densityInt(30))

    /**
     * Spans are applied from the first newline, which separates the name from the score or record.
     * A score is white at full size; a record is gray and smaller. A double click opens the team's
     * schedule.
     */
    private fun updateTeamTitle(
        view: TextView,
        title: SpannableString,
        team: Team,
        isScore: Boolean
    ) {
        val colorId = if (isScore) R.color.white else R.color.text_light_gray
        val newLineIdx = title.indexOf("\n")
        title.spanColor(colorId, newLineIdx)
        if (!isScore) {
            title.spanSize(0.85f, newLineIdx)
        }

        view.let {
            it.text = title
            it.setDoubleClickListener(View.OnClickListener {
                TeamActivity.open(team, it.context, TeamTab.Schedule)
            })
        }
    }

    override fun onMoveToTab(gameTab: GameTab) {
        Timber.d("onMoveToTab $gameTab")
        val tabIdx = tabs.indexOf(gameTab)
        findViewById<ViewPager>(R.id.viewPager)!!
            .setCurrentItem(tabIdx, true)
    }

    /**
     * Submitting the pool refetches the game with its live pool, so the header shows the new
     * state.
     */
    override fun openLivePool(game: Game) {
        openBottomSheet(
            LivePoolFragment.newInstance(
                game,
                Bundle(),
                object : LivePoolFragment.LivePoolListener {
                    override fun onSubmitPool() {
                        fetchGameWithLivePool()
                    }
                },
                Screen.SubScreen
            )
        )
    }

    /**
     * The infoTab argument is ignored; the info screen always opens on LivePool.
     */
    override fun onInfo(infoTab: InfoTab) {
        Track.event(Event.LivePoolLearnMore)
        InfoActivity.open(this, InfoTab.LivePool)
    }

    /**
     * Reads tabs, game and gameHeaderUIModel at the time each page is created, so pages built
     * after a refresh get the newer values. Tabs without their own case fall back to a web
     * fragment for MatchUp.
     */
    inner class PagerAdapter : RenvanixPagerAdapter(supportFragmentManager) {

        override fun getPageTitle(position: Int): String {
            val tab = tabs[position]
            return getString(tab.label(game.isInProgress))
        }

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getItem(i: Int): Fragment {
            return when (tabs[i]) {
                GameTab.MatchUp -> GameMatchupFragment.newInstance(game, delegate = this@GameActivity)
                GameTab.Odds -> GameWebFragment.newInstance(game, gameHeaderUIModel, GameTab.Odds, delegate = this@GameActivity)
                GameTab.BoxScore -> GameWebFragment.newInstance(game, gameHeaderUIModel, GameTab.BoxScore, delegate = this@GameActivity)
                GameTab.Feed -> GameFeedFragment.newInstance(game, gameHeaderUIModel, this@GameActivity)
                GameTab.Plays -> GamePlaysFragment.newInstance(game, gameHeaderUIModel, this@GameActivity)
                GameTab.Formation -> GameWebFragment.newInstance(game, gameHeaderUIModel, GameTab.Formation, delegate = this@GameActivity)
                GameTab.Sentiment -> GameSentimentsFragment.newInstance(game, this@GameActivity)
                else -> GameWebFragment.newInstance(game, gameHeaderUIModel, GameTab.MatchUp, delegate = this@GameActivity)
            }
        }
    }

    /**
     * Returns null when no height is known, so hide() reads the height again only when it is known
     * and not positive.
     */
    private fun isHeight() = bottomLayoutHeight?.let { it > 0 }

    /**
     * Example: the height read in onCreate was 0. The first hide reads the laid-out height, say
     * 150f, and slides the bar down 150 pixels with an accelerating curve.
     */
    override fun hide() {
        if (isHeight() == false) {
            bottomLayoutHeight = button_bar?.height?.toFloat()
        }
        // The visible flag is cleared only when a height is available to animate by, so a null
        // height leaves the bar shown and show() a no-op.
        if (isBottomLayoutVisible) {
            bottomLayoutHeight?.let { layoutHeight ->
                isBottomLayoutVisible = false
                button_bar?.animate()
                    ?.translationY(layoutHeight)
                    ?.setInterpolator(AccelerateInterpolator(2F))
                    ?.start()
            }
        }
    }

    /**
     * Returns the bar to its laid-out position with a decelerating curve, and only if it was
     * hidden.
     */
    override fun show() {
        if (!isBottomLayoutVisible) {
            isBottomLayoutVisible = true
            button_bar?.animate()
                ?.translationY(0F)
                ?.setInterpolator(DecelerateInterpolator(2F))
                ?.start()
        }
    }

    override fun onPick() {
        PickActivity.open(this, game)
    }

    override fun onPost() {
        PostCommentActivity.open(game, this)
    }

    companion object {
        private const val keyGame = "game"
        private const val keyTab = "tab"

        /**
         * Used in onResume as both the initial delay and the period of the refresh timer, in
         * seconds.
         */
        const val autoRefreshSecondsPending = 20L

        @JvmStatic
        @JvmOverloads
        fun open(game: Game, tab: GameTab, context: Context, trackClick: Boolean = true) {
            Timber.d("livepool: ${game.livePool} ${game.id}")

            val intent = Intent(context, GameActivity::class.java)
                .putExtra(keyGame, game)
                .putExtra(keyTab, tab)
            context.startActivity(intent)
        }
        /**
         * Shared by every instance in the process. Once showConsensusDialog has shown the dialog,
         * it stays false until the process restarts.
         */
        var showConsensusDialog = true
    }
}
