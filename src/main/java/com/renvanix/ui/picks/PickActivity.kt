/*
 * Lets the user pick a line and selection for one game, then either add it as a parlay leg or
 * place a straight pick with a star wager. The game comes from the intent, as a Serializable extra
 * or inside a JSON CorrelatedPick, and is then refreshed either by fetchGame or by the view
 * model's live-odds path. The pager listener stores line and lineSelection, and every action
 * button and the wager listener reads them. selectedCompetitionIds is filled once from the first
 * loaded game and later replaced by the competition picker's result. Firebase topic subscription
 * and EventBus handlers keep live odds current while the screen is shown.
 */
package com.renvanix.ui.picks

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.messaging.FirebaseMessaging
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.analytics.toAnalyticsJson
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.events.ClosePickActivityEvent
import com.renvanix.events.GameEvent
import com.renvanix.events.LiveOddsEvent
import com.renvanix.extensions.formatMonthDayDoWRelative
import com.renvanix.extensions.openBottomSheet
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.CorrelatedPick
import com.renvanix.model.Game
import com.renvanix.model.Line
import com.renvanix.model.ParlayLeg
import com.renvanix.model.Pick
import com.renvanix.model.Session
import com.renvanix.model.betting.LineSelection
import com.renvanix.model.game.FirebaseGame
import com.renvanix.serialization.Serializer
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.bankroll.BankrollWagerLayout
import com.renvanix.ui.global.WagerLayout
import com.renvanix.ui.global.overlays.InfoOverlayView
import com.renvanix.ui.global.overlays.OverlayPosition
import com.renvanix.ui.livepool.LivePoolFragment
import com.renvanix.ui.post.PostCommentActivity
import com.renvanix.ui.social.pools.CompetitionSelectActivity
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.Const
import com.renvanix.util.EventBusLifecycle
import com.renvanix.util.Measure
import com.renvanix.util.ParlayManager
import com.renvanix.util.StateMgr
import com.renvanix.util.TapJoyManager
import com.renvanix.util.Util
import com.renvanix.util.Utils
import com.renvanix.viewmodel.PickActivityViewModel

import java.io.Serializable

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class PickActivity : BaseToolbarActivity() {
    override val contentResource = R.layout.activity_pick

    /**
     * Each access looks the view up again, and the !! throws if the layout has no such id.
     */
    private val pickPagerView: PickPagerView get() = findViewById(R.id.pickToggleView)!!

    private val gameRowView: PickListGameRow get() = findViewById(R.id.gameRow)!!

    /**
     * Set in onCreate from the intent extras, and replaced each time fetchGame or a view-model
     * observer delivers a newer game.
     */
    internal lateinit var game: Game
    /**
     * Filled by the pager listener and passed on unchanged to submitPick or PostCommentActivity.
     */
    private var pickLabel: String = ""

    /**
     * Decides three things: whether the chevron shows, whether double-tapping the game row goes
     * back, and whether finish plays the slide-down exit.
     */
    private var fromGamePickList: Boolean = false

    /**
     * Both stay null until the first onLineSelected call, and every action handler returns early
     * while either one is null.
     */
    internal var line: Line? = null
    internal var lineSelection: LineSelection? = null

    /**
     * Makes MakePick3BetType fire only on the first selection in this activity instance, not on
     * every later change.
     */
    private var betTypeTracked = false
    private lateinit var model: PickActivityViewModel

    /**
     * Ids of the group competitions the pick applies to, starting with every competition of the
     * first loaded game.
     */
    internal var selectedCompetitionIds: List<Long> = emptyList()
    /**
     * Lets only the first game load, from fetchGame or from live odds, seed the competition
     * selection, so later refreshes keep what the user chose.
     */
    internal var initialLoad: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        model = ViewModelProvider(this).get(PickActivityViewModel::class.java)

        lifecycle.addObserver(EventBusLifecycle(this))

        // The title reflects whether a parlay is already open when the screen starts.
        val title = if (ParlayManager.hasParlay) "Add To Parlay" else "Make Pick"
        toolbar.setTitle(title)

        toolbar.useLightTheme()
        toolbar.showCancelIcon(this, View.OnClickListener {
            onBackPressed()
        })

        // Only openFromPickFlow sets this extra, so both open variants get false.
        fromGamePickList = intent.getBooleanExtra(keyFromPickFlow, false)

        val correlatedPick: CorrelatedPick? = Serializer.fromJson< CorrelatedPick>(intent.getStringExtra(keyPick), CorrelatedPick::class.java)
        // A Serializable game wins; otherwise the game inside the correlated pick is used, and
        // with neither the activity closes before building any UI.
        val maybeGame = intent.getSerializableExtra(keyGame) as? Game ?: correlatedPick?.game
        
        if (maybeGame == null) {
            finish()
            return
        }
        game = maybeGame

        // Must run after game is assigned, because track reads game.id!! and the available lines.
        track()

        val header = findViewById<View>(R.id.gameHeader)!!
        val gameDateHeaderView = header.findViewById<AppCompatTextView>(R.id.dateHeaderView)!!
        gameDateHeaderView.text = game.gameDate.formatMonthDayDoWRelative

        gameRowView.update(game, true, true)
        val chevron = gameRowView.findViewById<AppCompatImageView>(R.id.chevronImage)!!
        // The chevron and double-tap-to-return only apply when the row is the shared element
        // coming from the game list.
        chevron.visibility = if(fromGamePickList) View.VISIBLE else View.GONE
        if(fromGamePickList) {
            gameRowView.setDoubleClickListener(View.OnClickListener { onBackPressed() })
        }
        // On each selection the listener stores the line, shows the parlay odds with this leg
        // added when a parlay exists, updates the win multiplier, fades in the action buttons and
        // keeps the label. The last two arguments preselect the correlated pick's line, and they
        // are null for the other open paths.
        pickPagerView.initialize(game, ParlayManager.hasParlay, object : LineSelectionListener {
            override fun onLineSelected(line: Line, lineSelection: LineSelection, label: String) {
                this@PickActivity.line = line
                this@PickActivity.lineSelection = lineSelection
                val parlay = ParlayManager.parlay
                if (parlay != null) {
                    val odds = parlay.getPotentialOddsWithAdditionOfLineDisplay(line, lineSelection)
                    val pickInfoView = findViewById<AppCompatTextView>(R.id.pickInfoView)!!
                    pickInfoView.text = "New Parlay Odds: $odds"
                }
                updateToWin()
                findViewById<FrameLayout>(R.id.lineActionLayout)!!.animate().alpha(1f).start()
                pickLabel = label

                if (!betTypeTracked) {
                    betTypeTracked = true
                    trackOther(Screen.MakePick3BetType)
                }
            }

            override fun onNoLinesAvailable() {
            }
        }, correlatedPick?.line, correlatedPick?.lineSelection)

        // The pager starts transparent and fades in after a 500 ms delay.
        pickPagerView.alpha = 0f
        pickPagerView.visibility = View.VISIBLE
        pickPagerView.animate().alpha(1f).setStartDelay(500).start()

        // fetchGame returns at once for games with live odds, and getLiveOdds below runs only for
        // those games, so exactly one of the two loads fills in the game.
        fetchGame()

        setupUI()

        val bankrollWagerLayout = findViewById<BankrollWagerLayout>(R.id.bankrollWagerLayout)!!
        // Needs both line and lineSelection. It builds the pick from the star count and the unit
        // bet, using tempUnitBet when given and otherwise the user's bankroll unit bet. In-play
        // games go straight to the view model; all others open PostCommentActivity, with the risk
        // value animating as the shared "bet" element.
        bankrollWagerLayout.listener = object : BankrollWagerLayout.BankrollWagerConfirmedListener {
            override fun onBankrollWagerConfirmed(stars: Int, bankrollRisk: Int, tempUnitBet: Int?) {
                line?.let { line ->
                    lineSelection?.let { selection ->
                        val pick = Pick.from(line, game, selection, stars, tempUnitBet ?: Session.user.bankroll.unitBet)
                        val riskView = findViewById<BankrollWagerLayout>(R.id.bankrollWagerLayout)!!.findViewById<AppCompatTextView>(R.id.riskValue)!!
                        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this@PickActivity, Pair<View, String>(riskView, "bet")).toBundle()
                        if (game.hasInPlayLines) {
                            model.submitPick(pick, pickLabel, selectedCompetitionIds, bundle, tempUnitBet)
                        } else {
                            PostCommentActivity.open(this@PickActivity, pick, pickLabel, selectedCompetitionIds, bundle, tempUnitBet)
                        }
                        track5(stars)
                    }
                }
            }
        }
        // Marked complete on every open of this screen.
        CoachMarkMgr.complete(CoachMark.MakePick)

        setLivePool()

        subscribeToViewModels()
        if (isLiveOdds()) {
            model.getLiveOdds(game)
        }

        // The reward banner is shown only when the TapJoy placement callback reports success, and
        // tapping it shows that content for the "pick" placement.
        TapJoyManager.initTapJoyPlacement { isSuccess ->
            findViewById<ConstraintLayout>(R.id.reward_layout)!!.visibility = if (isSuccess) View.VISIBLE else View.GONE
        }
        findViewById<ConstraintLayout>(R.id.reward_layout)!!.setOnClickListener {
            TapJoyManager.showContent(this@PickActivity, "pick")
        }
    }

    private fun isLiveOdds(): Boolean {
        return game.hasLiveOdds
    }

    /**
     * Chooses one of two button sets. With an open parlay it offers add-to-parlay and
     * add-and-finish. Without one it offers start-parlay and a straight pick.
     */
    private fun setupUI() {
        val parlay = ParlayManager.parlay

        if (parlay != null) {
            findViewById<AppCompatTextView>(R.id.buttonStraight)!!.visibility = View.GONE
            findViewById<Space>(R.id.spaceStraight)!!.visibility = View.GONE

            // One leg reads "Leg", and any other count, zero included, reads "Legs". For example,
            // three legs give "3 Legs, Current Odds: ...".
            val legs = if (parlay.legs.size == 1) "Leg" else "Legs"

            findViewById<AppCompatTextView>(R.id.pickInfoView)!!.text  = "${parlay.legs.size} $legs, Current Odds: ${parlay.oddsDisplay}"
            findViewById<AppCompatTextView>(R.id.buttonParlay)!!.setText(R.string.addtoparlay_btn)
            findViewById<AppCompatTextView>(R.id.buttonParlay)!!.setDoubleClickListener(View.OnClickListener {
                val line = line ?: return@OnClickListener
                val lineSelection = lineSelection ?: return@OnClickListener

                // Appends the selected leg, saves the parlay and closes, leaving the parlay open
                // for the next game.
                ParlayManager.parlay?.addLeg(ParlayLeg(0L, line, lineSelection, game))
                ParlayManager.updateParlay(parlay)
                finish()
            })

            findViewById<Space>(R.id.spaceParlayFinish)!!.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.buttonParlayFinish)!!.visibility = View.VISIBLE

            // Does the same append, then opens the parlay screen before closing this one.
            findViewById<AppCompatTextView>(R.id.buttonParlayFinish)!!.setDoubleClickListener(View.OnClickListener {
                val line = line ?: return@OnClickListener
                val lineSelection = lineSelection ?: return@OnClickListener

                ParlayManager.parlay?.addLeg(ParlayLeg(0L, line, lineSelection, game))
                ParlayManager.updateParlay(parlay)
                ParlayActivity.open(this)

                var leaguesMap = mutableMapOf<Int, String?>()

                for((index, leg) in parlay.legs.withIndex()) {
                    leaguesMap[index + 1] = leg.game.league?.shortName ?: ""
                }
                finish()
            })

        } else {
            findViewById<Space>(R.id.spaceParlayFinish)!!.visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.buttonParlayFinish)!!.visibility = View.GONE

            findViewById<AppCompatTextView>(R.id.buttonParlay)!!.setText(R.string.startparlay_btn)
            findViewById<AppCompatTextView>(R.id.buttonParlay)!!.setDoubleClickListener(View.OnClickListener {
                val line = line ?: return@OnClickListener
                val lineSelection = lineSelection ?: return@OnClickListener

                // Starts a new parlay holding just this leg, so the next time this screen opens it
                // shows the parlay button set.
                val parlay = ParlayManager.createParlay()
                parlay.addLeg(ParlayLeg(0L, line, lineSelection, game))
                ParlayManager.updateParlay(parlay)
                finish()
            })

            findViewById<AppCompatTextView>(R.id.buttonStraight)!!.visibility = View.VISIBLE
            findViewById<Space>(R.id.spaceStraight)!!.visibility = View.VISIBLE
            // Cross-fades from the action buttons to the straight-pick wager layout, 300 ms each
            // way. It sets the wager multiplier for the current selection before the stars animate
            // in.
            findViewById<AppCompatTextView>(R.id.buttonStraight)!!.setDoubleClickListener(View.OnClickListener {
                val selection = lineSelection ?: return@OnClickListener
                val line = line ?: return@OnClickListener
                findViewById<FrameLayout>(R.id.lineActionLayout)!!.animate().setDuration(300).alpha(0f).withEndAction {
                    findViewById<FrameLayout>(R.id.lineActionLayout)!!.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.straightPickLayout)!!.alpha = 0f
                    findViewById<LinearLayout>(R.id.straightPickLayout)!!.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.straightPickLayout)!!.animate().setDuration(300).alpha(1f)
                }.start()

                findViewById<BankrollWagerLayout>(R.id.bankrollWagerLayout)!!.multiplier = line.winMultiplier(selection)
                trackOther(Screen.MakePick4StarWager)
                Utils.runOnUiThread(this, Runnable {
                    // animate in stars
                    findViewById<BankrollWagerLayout>(R.id.bankrollWagerLayout)!!.findViewById<WagerLayout>(R.id.wagerLayout)!!.animateStars()
                }, 800)
            })
        }

        // The label matches the branch the wager listener takes: submit for in-play games, confirm
        // when a post screen follows.
        findViewById<AppCompatTextView>(R.id.buttonWagerConfirm)!!.text =
        if (game.hasInPlayLines) getString(R.string.submit_btn)
        else getString(R.string.confirm_btn)
    }

    /**
     * If the game has a live pool the user has not joined, this opens the pool sheet, and
     * submitting it reloads the game. If the user has already joined, it shows the pool banner and
     * switches the wager layout to the pool value. A null livePool matches neither branch, because
     * null == false is false.
     */
    fun setLivePool() {
        val livePool = game.livePool
        when {
            game.isLivePool && game.livePool?.isSubscribed == false -> {
                val bundle = Bundle()
                openBottomSheet(LivePoolFragment.newInstance(game, bundle, object : LivePoolFragment.LivePoolListener {
                    override fun onSubmitPool() {
                        fetchGame()
                    }
                }, Screen.MakePick))
            }
            livePool != null && livePool.isSubscribed -> {
                findViewById<RelativeLayout>(R.id.layout_live_pool)!!.visibility = View.VISIBLE
                findViewById<BankrollWagerLayout>(R.id.bankrollWagerLayout)!!.setBankRollLayout(false, livePool.value)
                findViewById<TextView>(R.id.bt_live_pool)!!.text = getString(R.string.entered_live_pool, livePool.value)
                findViewById<Button>(R.id.live_pool_value)!!.text = getString(R.string.pool_value, livePool.value)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClosePickActivityEvent(event: ClosePickActivityEvent) {
        // Closes the screen after a short delay whenever a ClosePickActivityEvent is posted.
        Utils.runOnUiThread(this, Runnable {
            finish()
        }, 500)
    }

    /**
     * Recomputes the wager multiplier from the stored line and selection, and does nothing until a
     * line is chosen.
     */
    private fun updateToWin() {
        Timber.d("lineSelection: $lineSelection")
        line?.let { line ->
            val multiplier = line.winMultiplier(lineSelection)
            findViewById<BankrollWagerLayout>(R.id.bankrollWagerLayout)!!.multiplier = multiplier
        }
    }

    override fun onResume() {
        super.onResume()

        // Clears the wager-confirmed flag whenever the screen returns to the foreground, just as
        // the loading observer does after each loading change.
        findViewById<BankrollWagerLayout>(R.id.bankrollWagerLayout)!!.findViewById<WagerLayout>(R.id.wagerLayout)!!.wagerConfirmed = false

        // When either coach mark is still due, ChooseGame is marked done and the ChooseLines
        // overlay appears 90 dp down.
        if (CoachMarkMgr.show(CoachMark.ChooseLines) || CoachMarkMgr.show(CoachMark.ChooseGame)) {
            CoachMarkMgr.complete(CoachMark.ChooseGame)
            InfoOverlayView.showPointOverlay(CoachMark.ChooseLines, this, false, OverlayPosition(Measure.densityInt(0), Measure.densityInt(90), false, false))
        }

        // The topic subscription is paired with onPause, so live-odds pushes for this game's
        // league only arrive while the screen is in the foreground, and only for in-play games.
        subscribeToTopic()
    }

    override fun onPause() {
        super.onPause()
        unSubscribeToTopic()
    }

    private fun subscribeToTopic() {
        if(game.hasInPlayLines) {
            FirebaseMessaging.getInstance().subscribeToTopic("new_live_odds_league"+game.leagueId)
        }
    }

    private fun unSubscribeToTopic() {
        if(game.hasInPlayLines) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("new_live_odds_league"+game.leagueId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshLiveOdds(event: LiveOddsEvent) {
        Timber.d("onRefreshLiveOdds: ${event.games}")
        // The event carries games as JSON. They are parsed into a FirebaseGame array and handed to
        // the model together with the current game to merge.
        model.getUpdatedGame(game, Serializer.fromJson(event.games, Array<FirebaseGame>::class.java))
    }

    private fun subscribeToViewModels() {
        model.finishWithResult.observe(this, Observer {
            it ?: return@Observer
            Timber.d("finishWithResult")

            finishWithResult()
        })

        // Shows the progress bar only when the emitted value is true. The confirmed flag is reset
        // on every emission, including one with no value.
        model.loadingObserver.observe(this, Observer {
            it.getOrNull()?.let {
                findViewById<ProgressBar>(R.id.progress)!!.visibility = if (it) View.VISIBLE else View.GONE
            }
            findViewById<BankrollWagerLayout>(R.id.bankrollWagerLayout)!!.findViewById<WagerLayout>(R.id.wagerLayout)!!.wagerConfirmed = false
        })

        // A plain game update refreshes only the pager. The live-odds observer below also
        // refreshes the row, seeds competitions once and re-runs setLivePool.
        model.gameObserver.observe(this, Observer {
            val game = it.getOrNull() ?: return@Observer
            Timber.d("update game")
            this.game = game
            pickPagerView.update(game, ParlayManager.hasParlay)
        })

        model.liveOddsObserver.observe(this, Observer {
            val game = it.getOrNull() ?: return@Observer
            Timber.d("update game")
            this.game = game
            pickPagerView.update(game, ParlayManager.hasParlay)
            gameRowView.update(this.game, true, true)

            if (initialLoad) {
                selectedCompetitionIds  = this.game.groupCompetitions?.map { it.id } ?: listOf()
                initialLoad = false
                updateCompetitionLink()
            }

            setLivePool()
        })
    }

    private fun fetchGame() {
        // Live-odds games are loaded through model.getLiveOdds instead.
        if(game.hasLiveOdds) return

        toolbar.showRefreshing()
        apiScope.launch {
            // Runs in apiScope, and game.id!! throws if the game has no id.
            val gameResponse = ApiClient.gameWithLivePool(game.id!!)
            // With no body or an empty games list the coroutine just ends and none of the UI below
            // is touched.
            val gameData = gameResponse.body()?.games?.firstOrNull() ?: return@launch
            game = gameData

            // The view updates switch to the main dispatcher. The final GameEvent passes the fresh
            // game to any other EventBus subscribers.
            withContext(ApiScope.main) {
                toolbar.hideRefreshing()
                pickPagerView.update(gameData, ParlayManager.hasParlay)
                gameRowView.update(gameData, true, true)

                if (initialLoad) {
                    selectedCompetitionIds = gameData.groupCompetitions?.map { it.id } ?: listOf()
                    initialLoad = false
                    updateCompetitionLink()
                }
                setLivePool()
                EventBus.getDefault().post(GameEvent(gameData))
            }
        }
    }

    /**
     * Screen event for the match view. It records whether the pager has any lines for this game
     * and whether a parlay is open.
     */
    fun track() {
        val attributes = mapOf<Property, Any>(
            Property.matchID to game.id!!,
            Property.isEmptyList to pickPagerView.availableLines(game).isEmpty(),
            Property.filterValues to StateMgr.gamePickFilterState.toAnalyticsJson,
            Property.openParlay to ParlayManager.hasParlay
        )
        Track.screen(Screen.MakePick2Match, attributes)
    }

    /**
     * Screen event sent when a straight wager is confirmed, with the star count as its property
     * value.
     */
    fun track5(stars: Int) {
        val attributes = mapOf<Property, Any>(
            Property.matchID to game.id!!,
            Property.propertyValue to stars,
            Property.filterValues to StateMgr.gamePickFilterState.toAnalyticsJson
        )
        Track.screen(Screen.MakePick5SubmitPost, attributes)
    }

    fun trackOther(screen: Screen) {
        val attributes = mapOf<Property, Any>(
            Property.matchID to game.id!!,
            Property.filterValues to StateMgr.gamePickFilterState.toAnalyticsJson
        )
        Track.screen(screen, attributes)
    }

    /**
     * Left empty; this screen's analytics go through track, track5 and trackOther.
     */
    override fun logViewEvent() {
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)

        // Passes the success on to the caller, such as PickGameListActivity, which started this
        // screen for a result.
        if (reqCode == Const.REQUEST_CODE_POST_OR_PICK_MADE && resultCode == Activity.RESULT_OK) {
            finishWithResult()
        }

        if (reqCode == Const.REQUEST_CODE_COMPETITION_SELECT && resultCode == Activity.RESULT_OK) {
            // Missing data gives an empty list, which the link shows as applying to no pools.
            selectedCompetitionIds = data?.getLongArrayExtra("ids")?.toMutableList() ?: mutableListOf()
            updateCompetitionLink()
        }
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Screens opened with the slide-up animation leave with the matching slide-down. The pick-list
     * path relies on its shared-element transition instead.
     */
    override fun finish() {
        super.finish()
        if (!fromGamePickList) overridePendingTransition(0, R.anim.activity_slide_down);
    }

    /**
     * Hides the link for games without competitions. Otherwise it labels, underlines and wires the
     * link that opens the competition picker.
     */
    internal fun updateCompetitionLink() {
        if (!game.hasCompetitions) {
            findViewById<AppCompatTextView>(R.id.competitionsLink)!!.visibility = View.GONE
            return
        }
        game.groupCompetitions?.let { competitions ->
            findViewById<AppCompatTextView>(R.id.competitionsLink)!!.visibility = View.VISIBLE
            val selections = selectedCompetitionIds.size
            val total = competitions.size
            // For example, with 3 competitions: 0 selected shows the none label, 2 shows "2 of 3",
            // and 3 shows the all-pools label with the count. The single-pool label is reached
            // only when 1 of 1 is selected, because a smaller selection is caught by the x-of-y
            // case first.
            val strLink = when {
                selections == 0 -> getString(R.string.donotapplytoanypools_lbl)
                selections < total -> getString(R.string.applytoxofypools_lbl).format(selections.toString(), total.toString())
                selections == 1 -> getString(R.string.applytopoolauto_lbl).format()   // format here without params in order to display % in string.
                else -> getString(R.string.applytopoolsauto_lbl).format(selections.toString())
            }
            val content = SpannableString(strLink)
            content.setSpan(UnderlineSpan(), 0, strLink.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<AppCompatTextView>(R.id.competitionsLink)!!.text = content

            val img = ContextCompat.getDrawable(this, R.drawable.icon_competition_apply)
            // setCompoundDrawables uses the drawable's own bounds, so the icon is sized here to 22
            // by 18 dp.
            img?.setBounds(0, 0, Measure.densityInt(22), Measure.densityInt(18))
            findViewById<AppCompatTextView>(R.id.competitionsLink)!!.setCompoundDrawables(img, null, null, null)

            findViewById<AppCompatTextView>(R.id.competitionsLink)!!.setDoubleClickListener(View.OnClickListener {
                // Passes the current selection and the game's competitions so the picker opens
                // with the present choice.
                CompetitionSelectActivity.open(selectedCompetitionIds, competitions, this)
            })

        }
    }

    /**
     * Intent extra keys, shared by the open functions and onCreate.
     */
    companion object {
        private const val keyFromPickFlow = "fromPickFlow"
        private const val keyGame = "game"
        private const val keyPick = "pick"

        fun openFromPickFlow(activity: PickGameListActivity, game: Game, view: PickListGameRow) {
            // Anonymous users are redirected and this screen is not opened.
            if (Util.redirectIfAnon(activity)) {
                return
            }
            val intent = Intent(activity, PickActivity::class.java)
            intent.putExtra(keyGame, game as Serializable)
            intent.putExtra(keyFromPickFlow, true)
            // The request code must match the check in onActivityResult. The row view becomes
            // the shared "gameRow" element.
            activity.startActivityForResult(
                intent,
                Const.REQUEST_CODE_POST_OR_PICK_MADE,
                ActivityOptions.makeSceneTransitionAnimation(activity, view, "gameRow").toBundle()
            )
        }

        /**
         * Starts the screen with a slide-up enter animation. It is not started for a result, so
         * the result set on finishing has no caller here.
         */
        fun open(context: Context, game: Game) {
            if (Util.redirectIfAnon(context)) {
                return
            }
            val intent = Intent(context, PickActivity::class.java)
            intent.putExtra(keyGame, game as Serializable)
            val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_slide_up, 0)
            context.startActivity(intent, options.toBundle())
        }

        /**
         * The correlated pick travels as a JSON string. onCreate parses it back to get both the
         * game and the preselected line and selection.
         */
        fun open(context: Context, pick: CorrelatedPick) {
            if (Util.redirectIfAnon(context)) {
                return
            }
            val intent = Intent(context, PickActivity::class.java)
            intent.putExtra(keyPick, Serializer.toJson(pick))
            val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_slide_up, 0)
            context.startActivity(intent, options.toBundle())
        }
    }
}
