/*
 * Screen where the user picks one line for a game and either starts a parlay or adds the pick as a
 * leg to the current one. onCreate reads the Game from the intent and fetches a fresh copy. The
 * first successful response sets up the pick pager and title. Later responses come from a
 * 20-second poll that runs only while the screen is resumed and the game is in progress, and they
 * close the screen if no lines remain open. Picking a line stores a pending leg and reveals the
 * buttons. Any button then saves the parlay through ParlayManager and finishes.
 */
package com.renvanix.ui.picks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.events.GameEvent
import com.renvanix.extensions.formatShortDayAndTime
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Game
import com.renvanix.model.Line
import com.renvanix.model.ParlayLeg
import com.renvanix.model.Session
import com.renvanix.model.betting.LineSelection
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.util.ConnectionMgr
import com.renvanix.util.ParlayManager
import com.renvanix.util.Snack
import com.renvanix.util.Utils

import java.util.Timer

import kotlin.concurrent.fixedRateTimer

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class ParlayPickActivity : BaseToolbarActivity(), LineSelectionListener {

    override val contentResource = R.layout.activity_parlay_pick

    /**
     * Stays false until the first fetched game arrives; fetchGame and the poll read it to choose
     * between initialize and checkGameHasLines.
     */
    internal var initialized = false
    /**
     * Null until a line is picked; each new pick replaces it, and updateParlay saves the parlay
     * without a leg while it is still null.
     */
    private var leg: ParlayLeg? = null
    private var apiJob: Job? = null
    internal lateinit var game: Game
    /**
     * Set on the first submit and never cleared, because the activity finishes right after; this
     * blocks a second tap from adding the leg twice.
     */
    private var updating = false
    private var schedule: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.useLightTheme()
        toolbar.showRefreshing()
        val gameLocal = intent.getSerializableExtra(keyGame) as? Game
        // A missing or non-Game extra closes the screen, and the return skips button setup that
        // the lateinit game would not support.
        if (gameLocal != null) {
            game = gameLocal
            fetchGame()
        } else {
            finish()
            return
        }

        // With a parlay open, the add/finish buttons and odds stay hidden until a line is picked;
        // with none, the start button is hidden instead. onLineSelected reveals whichever set
        // applies.
        if (ParlayManager.parlay != null) {
            findViewById<LinearLayout>(R.id.buttonLayout)!!.visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.parlayOddsView)!!.visibility = View.INVISIBLE
        }
        else findViewById<TextView>(R.id.buttonStartParlay)!!.visibility = View.INVISIBLE

        // All three buttons save the pending leg; only the finish button passes true and opens
        // ParlayActivity.
        findViewById<TextView>(R.id.buttonStartParlay)!!.setDoubleClickListener(View.OnClickListener {
            updateParlay()
        })

        findViewById<AppCompatTextView>(R.id.buttonAddParlay)!!.setDoubleClickListener(View.OnClickListener {
            updateParlay()
        })

        findViewById<AppCompatTextView>(R.id.buttonFinishParlay)!!.setDoubleClickListener(View.OnClickListener {
            updateParlay(true)
        })

    }

    fun initialize(game: Game) {
        this.game = game
        updateTitle()
        findViewById<PickPagerView>(R.id.pickToggleView)!!.initialize(game, true, this)
        toolbar.hideRefreshing()
        initialized = true
    }

    override fun onResume() {
        super.onResume()

        schedule?.cancel()

        // Zero initial delay means a check runs at once on every resume. The timer thread hops to
        // the UI thread before reading game and calling fetchGame.
        schedule = fixedRateTimer("game_screen", false, 0L, 20_000L) {
            runOnUiThread {
                if (initialized && game.isInProgress && ConnectionMgr.isOnlineIfNotNotify()) fetchGame()
            }
        }
    }

    override fun onPause() {
        schedule?.cancel()
        schedule = null
        super.onPause()
    }

    private fun fetchGame() {
        toolbar.showRefreshing()
        // Cancelling the previous request means only the newest response updates the screen.
        apiJob?.cancel()
        apiJob = apiScope.launch {
            val response = ApiClient.game(game.id)
            withContext(ApiScope.main) {
                toolbar.hideRefreshing()
                val gameNew = response.body()?.game
                if (gameNew != null) {
                    if (!initialized) initialize(gameNew)
                    else checkGameHasLines(gameNew)
                    EventBus.getDefault().post(GameEvent(gameNew))
                }
                else Snack.showError("There was an issue updating this game")
            }
        }
    }

    internal fun checkGameHasLines(game: Game) {
        // When the refreshed game has no open lines the stored game is kept and the screen closes;
        // otherwise the new game and title replace the old ones.
        if (findViewById<PickPagerView>(R.id.pickToggleView)!!.availableLines(game).isEmpty()) onNoLinesAvailable()
        else {
            this.game = game
            updateTitle()
        }
    }

    private fun updateTitle() {
        var subtitle = game.versusShort
        var title = game.startDate.formatShortDayAndTime
        // For league "NBA" the title becomes "NBA: " plus the formatted start time; with no league
        // it is the time alone.
        game.league?.shortName?.let { leagueName ->
            title = leagueName + ": " + title
        }
        toolbar.setTitle(subtitle, title)
    }

    override fun onLineSelected(line: Line, selection: LineSelection, label: String) {
        leg = ParlayLeg(0L, line, selection, game)
        ParlayManager.parlay?.let { parlay ->
            findViewById<AppCompatTextView>(R.id.parlayOddsView)!!.text = getString(R.string.newparlayodds_lbl)  + ": " + parlay.getPotentialOddsWithAdditionOfLineDisplay(line, selection)
            if (findViewById<AppCompatTextView>(R.id.parlayOddsView)!!.visibility == View.INVISIBLE) {
                findViewById<AppCompatTextView>(R.id.parlayOddsView)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.buttonLayout)!!.visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.parlayOddsView)!!.animate().alpha(1f).start()
                findViewById<LinearLayout>(R.id.buttonLayout)!!.animate().alpha(1f).start()
            }
        } ?: run {
            if (findViewById<TextView>(R.id.buttonStartParlay)!!.visibility == View.INVISIBLE) {
                findViewById<TextView>(R.id.buttonStartParlay)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.buttonStartParlay)!!.animate().alpha(1f).start()
            }
        }

    }

    override fun onNoLinesAvailable() {
        Snack.showError("No open lines")
        // Closing is delayed 2000 ms so the error snackbar is visible first.
        Utils.runOnUiThread(this, Runnable {
            finish()
        }, 2000)
    }

    private fun updateParlay(finish: Boolean = false) {
        if (updating) return
        updating = true
        EventOld.log("ParlayPick", mapOf("type" to if (ParlayManager.parlay == null) "new" else "add"))
        // Without an existing parlay a new one is created, so the start button yields a fresh
        // parlay.
        val pa = ParlayManager.parlay ?: ParlayManager.createParlay()
        leg?.let { pa.addLeg(it) }
        ParlayManager.updateParlay(pa)
        // Without finish, the flag tells the next screen to animate the parlay change.
        if (finish) ParlayActivity.open(this)
        else ParlayManager.animateOnNextActivity = true
        finish()
    }

    override fun logViewEvent() {
        if (!ParlayManager.hasParlay) EventOld.log("NewParlay")
    }

    companion object {

        private const val keyGame = "game"

        @JvmStatic
        fun open(game: Game, context: Context) {

            if (Session.isAnonymous) return AuthActivity.openForAnonymous(context)

            ParlayManager.parlay?.let {
                // A game whose legs in the current parlay already number more than one opens
                // nothing; a game with a single leg still opens.
                if (it.getLegsForGame(game).size > 1) return
            }

            val intent = Intent(context, ParlayPickActivity::class.java)
            intent.putExtra(keyGame, game)
            context.startActivity(intent)
        }

    }

}
