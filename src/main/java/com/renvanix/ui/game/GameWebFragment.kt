/*
 * Shows one tab of a game's detail screen: a header view above a WebView that loads the page
 * chosen by tab for game.id. newInstance must set game, tab and delegate before the view is
 * created, because onViewCreated reads them directly. onViewCreated wires up the header, WebView,
 * pull-to-refresh, analytics and EventBus. After that, onGameEvent keeps the header in step with
 * updated games, and on the box score tab the page too, until onDestroyView unregisters. The page
 * can end a refresh itself through the JavaScript bridge named Android.
 */
package com.renvanix.ui.game

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.events.GameEvent
import com.renvanix.global.CrashLog
import com.renvanix.global.GameTab
import com.renvanix.model.Game
import com.renvanix.ui.game.uimodel.GameHeaderUIModel
import com.renvanix.ui.global.RefreshLayout
import com.renvanix.util.Util
import com.renvanix.util.Utils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class GameWebFragment : Fragment() {

    //region Properties

    lateinit var tab: GameTab
    /**
     * Replaced by onGameEvent whenever an event carries a game with the same id.
     */
    lateinit var game: Game
    private var gameLeaderBoard: GameHeaderUIModel? = null
    /**
     * Receives hide and show calls from the scroll listener, and is passed to the header on every
     * header update.
     */
    private lateinit var delegate: GameHeaderView.GameHeaderDelegate

    // endregion Properties

    // region LifeCycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return try {
            val view = inflater.inflate(R.layout.fragment_game_web, container, false)
            // Keeps this instance, and with it the fields set by newInstance, across configuration
            // changes.
            this.setRetainInstance(true)
            view
        } catch (e: Exception) {
            null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<GameHeaderView>(R.id.headerView)!!.updateGame(game, delegate, gameLeaderBoard)

        // Stops the pull-to-refresh spinner once a page load finishes; the try catches the
        // exception requireView throws if the callback arrives after the view is gone.
        requireView().findViewById<WebView>(R.id.webView)!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                try {
                    requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
                } catch (e: Exception) {
                }
            }
        }

        // Any tab other than BoxScore, Odds or Formation loads the matchup page; every URL carries
        // the game id.
        val url = when (tab) {
            GameTab.BoxScore -> "https://app.gamecenter.example/game/boxscore.htm?game_id=${game.id}&device=android&player_links=false"
            GameTab.Odds -> "https://app.gamecenter.example/game/odds.htm?game_id=${game.id}&device=android&player_links=false"
            GameTab.Formation -> "https://app.gamecenter.example/game/formation.htm?game_id=${game.id}&device=android&player_links=false"
            else -> "https://app.gamecenter.example/game/matchup.htm?game_id=${game.id}&device=android&player_links=false"
        }
        Timber.d("Webview: $url ${Util.webViewHeaders}")
        requireView().findViewById<WebView>(R.id.webView)!!.loadUrl(url, Util.webViewHeaders)
        val settings = requireView().findViewById<WebView>(R.id.webView)!!.settings
        settings.javaScriptEnabled = true
        // Exposes the annotated bridge methods to page scripts under the global name Android.
        requireView().findViewById<WebView>(R.id.webView)!!.addJavascriptInterface(JavascriptInterface(), "Android")
        requireView().findViewById<WebView>(R.id.webView)!!.isFocusable = false
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout)!!
            .setOnRefreshListener { requireView().findViewById<WebView>(R.id.webView)!!.reload() }
        // Paired with the unregister in onDestroyView, so onGameEvent is delivered only while
        // requireView has a view.
        EventBus.getDefault().register(this)

        // Analytics
        val eventName = when (tab) {
            GameTab.MatchUp -> "GameMatchupTab"
            GameTab.BoxScore -> "GameBoxscoreTab"
            GameTab.Formation -> "GameFormationTab"
            else -> "GameOddsTab"
        }
        // Any tab not matched above is logged as GameOddsTab; a game without a league logs an
        // empty league name.
        EventOld.log(
            eventName,
            mapOf(
                "league" to (game.league?.shortName ?: ""),
                "gameId" to game.id.toString(),
                "gameStatus" to game.status.name
            )
        )
        CrashLog.record(eventName)

        // View.OnScrollChangeListener exists only from API 23, so older devices never hide the
        // header. Scrolling down (scrollY rising, e.g. from 120 to 180) hides the header;
        // scrolling up or an unchanged offset shows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<NestedScrollView>(R.id.layout_scroll)!!
                .setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                    if (scrollY > oldScrollY) {
                        delegate.hide()
                    } else {
                        delegate.show()
                    }
                })
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    // endregion LifeCycle

    // region companion object
    companion object {
        /**
         * @return a new instance of fragment GameWebFragment.
         */
        fun newInstance(
            game: Game,
            gameLeaderBoard: GameHeaderUIModel?,
            tab: GameTab,
            delegate: GameHeaderView.GameHeaderDelegate
        ): GameWebFragment {

            // Create the fragment
            val fragment = GameWebFragment()
            fragment.game = game
            fragment.tab = tab
            fragment.delegate = delegate
            fragment.gameLeaderBoard = gameLeaderBoard
            return fragment

        }
    }
    // endregion companion object

    inner class JavascriptInterface {
        @android.webkit.JavascriptInterface
        fun showPlayer(playerId: String) {
        }

        @android.webkit.JavascriptInterface
        @Suppress("unused")
        fun refreshComplete() {
            // WebView calls bridge methods on a background thread, so the spinner change is posted
            // to the UI thread; if the view is gone by then, the call does nothing.
            Utils.runOnUiThread(activity) {
                view?.findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
            }
        }
    }

    /**
     * Runs on the main thread and ignores events for other games. The header is redrawn with the
     * new game, and only the box score page is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameEvent(event: GameEvent) {
        if (event.game.id == game.id) {
            // Update our game
            game = event.game

            // Update header
            requireView().findViewById<GameHeaderView>(R.id.headerView)!!.updateGame(game, delegate, gameLeaderBoard)

            // On the box score tab, refresh the webpage
            if (tab == GameTab.BoxScore) {
                requireView().findViewById<WebView>(R.id.webView)!!.reload()
            }
        }
    }

}
