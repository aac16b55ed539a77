package com.renvanix.ui.game

import android.app.Activity
import android.text.Spanned
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renvanix.AppHost
import com.renvanix.AppHost.shown
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.global.GameTab
import com.renvanix.model.Game
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.MatchUpLast5Filter
import com.renvanix.ui.game.matchup.Last5View
import com.renvanix.ui.game.matchup.uiModel.GameUiModel
import com.renvanix.ui.game.matchup.uiModel.Last5MatchUp
import com.renvanix.ui.global.ToggleBar
import com.renvanix.ui.league.LeagueScreens
import com.renvanix.ui.league.LeagueScreens.chooseLeague
import com.renvanix.ui.league.LeagueScreens.texts
import com.renvanix.ui.league.gamelist.GameListRowDetailView
import com.renvanix.ui.league.gamelist.GameListRowView
import com.renvanix.ui.livepool.LivePoolFragment
import com.renvanix.ui.picks.PickFlow.laidOut
import com.renvanix.ui.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class GameScreenTest : AppTest() {
    @Before
    fun freshInstall() = LeagueScreens.forgetLeagueChoice()

    /** Opens the details of the row of the game whose away team is [away] (unless open), then taps their matchup button; returns the game screen. */
    private fun openGame(league: Activity, away: String): Activity {
        val row = LeagueScreens.row(league, away)
        if (shown<GameListRowDetailView>(league.window.decorView).isEmpty()) row.performClick()
        AppHost.settle(league)
        LeagueScreens.rows(league)
        shown<GameListRowDetailView>(league.window.decorView).single().findViewById<View>(R.id.buttonOdds)!!.performClick()
        return AppHost.settle(league)
    }

    /** Turns the game screen to its [tab]; returns the texts shown on the pages. */
    private fun showTab(game: Activity, tab: GameTab): List<String> {
        val pager = game.findViewById<ViewPager>(R.id.viewPager)!!
        val index = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == game.getString(tab.label(true)) }
        game.findViewById<OnsideTabLayout>(R.id.tabLayout)!!.getTabAt(index)!!.view.performClick()
        AppHost.settle(game)
        shown<RecyclerView>(pager).forEach { laidOut(it) }
        return texts(pager)
    }

    /** Today's live NFL game (Baltimore at Philadelphia): its row opens, and the row's matchup button opens the game on its matchup page. */
    @Test
    fun gameRowOpensTheMatchupPageWithBothTeams() {
        val league = AppHost.newUser()
        val game = openGame(league, "Baltimore")
        assertEquals(GameActivity::class.java, game.javaClass)
        val pager = game.findViewById<ViewPager>(R.id.viewPager)!!
        assertEquals(game.getString(GameTab.MatchUp.label(true)), pager.adapter!!.getPageTitle(pager.currentItem))
        val texts = shown<TextView>(game.window.decorView).map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("BAL", "PHI")))
        assertTrue(texts.toString(), texts.any { it.contains("Baltimore Ravens") } && texts.any { it.contains("Philadelphia Eagles") })
    }

    /** The live game's tabs: odds and box score load their pages, the sentiment tab is locked (unpaid), plays list the drives, the feed the game's posts; turned, the screen stays open. */
    @Test
    fun liveFootballGameTabs() {
        AppHost.createAccount("fan@example.com", "Frankie Fan")
        AppHost.http("discussion/create", "comment=Eagles+by+a+field+goal&game_id=9003", AppHost.httpSession("fan@example.com"))
        val game = openGame(AppHost.newUser(), "Baltimore")

        showTab(game, GameTab.Odds)
        showTab(game, GameTab.BoxScore)
        val pages = shown<WebView>(game.window.decorView).map { shadowOf(it).lastLoadedUrl }
        assertTrue(pages.toString(), pages.any { it.startsWith("https://app.gamecenter.example/game/odds.htm?game_id=9003") })
        assertTrue(pages.toString(), pages.any { it.startsWith("https://app.gamecenter.example/game/boxscore.htm?game_id=9003") })

        showTab(game, GameTab.Sentiment)
        assertTrue(game.findViewById<View>(R.id.bet_trends_bottom_locked)!!.isShown)

        val plays = showTab(game, GameTab.Plays)
        assertTrue(plays.toString(), plays.containsAll(listOf("Baltimore Ravens", "TOUCHDOWN", "Jamie Grant 26 yd run, TOUCHDOWN", "Avery Porter 8 yd run")))

        val feed = showTab(game, GameTab.Feed)
        assertTrue(feed.toString(), feed.any { it.contains("Eagles by a field goal") })
        // the pickers' consensus on the game heads the feed
        assertTrue(feed.toString(), game.getString(R.string.expert_consensus_new) in feed)

        // turned, the screen stays open: its plays and feed pages keep their game
        assertEquals(GameActivity::class.java, AppHost.recreate(game).javaClass)
    }

    /** A finished Premier League game (Liverpool at Arsenal): its formation tab loads the game's formation page. */
    @Test
    fun soccerGameFormationTab() {
        val league = AppHost.newUser()
        chooseLeague(league, "Soccer", "Premier League")
        val game = openGame(league, "Liverpool")
        showTab(game, GameTab.Formation)
        val pages = shown<WebView>(game.window.decorView).map { shadowOf(it).lastLoadedUrl.orEmpty() }
        assertTrue(pages.toString(), pages.any { it.startsWith("https://app.gamecenter.example/game/formation.htm?game_id=9301") })
    }

    /** The live NBA game (Boston at Milwaukee) lists its plays by quarter. */
    @Test
    fun liveBasketballGamePlays() {
        val league = AppHost.newUser()
        chooseLeague(league, "NBA")
        val plays = showTab(openGame(league, "Boston"), GameTab.Plays)
        assertTrue(plays.toString(), plays.containsAll(listOf("2nd Quarter", "Riley Reed makes 26-foot three point jumper", "Alex Coleman shooting foul")))
    }

    /** The live game's last play names a player: tapping his name in the row's details opens his screen. */
    @Test
    fun playerNameInAGameRowOpensThePlayer() {
        val league = AppHost.newUser()
        shown<GameListRowView>(league.window.decorView).first().performClick()
        AppHost.settle(league)
        val status = shown<GameListRowDetailView>(league.window.decorView).single().findViewById<TextView>(R.id.statusView)!!
        assertEquals("Avery Porter 8 yd run to the BAL 32", status.text.toString())
        (status.text as Spanned).getSpans(0, status.text.length, ClickableSpan::class.java).single().onClick(status)

        val player = AppHost.settle(league)
        assertEquals(PlayerActivity::class.java, player.javaClass)
        val texts = shown<TextView>(player.window.decorView).map { it.text.toString() }
        assertTrue(texts.toString(), texts.contains("Avery Porter"))

        // turned, the screen shows his stats page again
        val turned = AppHost.recreate(player)
        val pages = shown<WebView>(turned.window.decorView).map { shadowOf(it).lastLoadedUrl.orEmpty() }
        assertTrue(pages.toString(), pages.any { it.startsWith("https://app.statboard.example/player/stats.htm") })
    }

    /** The live game offers its pool: joining enters the user (livePool/{id}/addUser), and the game's header then ranks the pool's members. */
    @Test
    fun joinTheLivePoolAndSeeItsLeaderboard() {
        listOf("ann@example.com" to "Ann Able", "bob@example.com" to "Bob Baker").forEach { (email, name) ->
            AppHost.createAccount(email, name)
            AppHost.http("livePool/9003/addUser?tier=100", "", AppHost.httpSession(email))
        }
        val league = AppHost.newUser("pat@example.com")
        val game = openGame(league, "Baltimore")
        val header = shown<GameHeaderViewLeaderBoard>(game.window.decorView).first { it.findViewById<View>(R.id.layout_live_pool_header)!!.isShown }
        header.findViewById<View>(R.id.bt_enter_live_pool)!!.performClick()
        AppHost.settle(game)
        val sheet = (game as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<LivePoolFragment>().single()
        sheet.requireView().findViewById<View>(R.id.live_pool_1)!!.performClick()
        AppHost.settle(game)
        val me = AppHost.server.state.byEmail("pat@example.com")!!
        assertEquals(100, AppHost.server.state.livePools[9003L]!![me.id])

        game.onBackPressed()
        AppHost.settle(league)
        val again = openGame(league, "Baltimore")
        val board = shown<View>(again.window.decorView).first { it.id == R.id.layout_leaderboard }
        val names = texts(laidOut(board.findViewById<RecyclerView>(R.id.list_leader_board)!!))
        assertTrue(names.toString(), names.containsAll(listOf("Ann Able", "Bob Baker", "Pat Picker")))
    }

    /** The matchup's last-5 table shows a row per game: a shorter list after a longer one leaves no earlier game showing. */
    @Test
    fun last5TableShowsOnlyTheRowsOfItsGames() {
        val view = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).inflate(R.layout.view_last5, null) as Last5View
        val none = object : ToggleBar.ToggleListener { override fun onToggleSelected(it: ToggleBar.Toggle) {} }
        fun showing(v: View): Boolean = v === view || v.visibility == View.VISIBLE && showing(v.parent as View)
        fun rows(games: Int): List<String> {
            val matchUp = Last5MatchUp(setOf(LineScope.Full), "", "", "", "", 0, 0,
                (1..games).map { GameUiModel(1.0, -1.0, "-3", "vs T$it", "W 20-17", "1/$it") }, false, "")
            view.update("Last 5", Game(), matchUp, MatchUpLast5Filter(LineScope.Full, LineType.Spread, "full"), null, none, none) {}
            return listOf(R.id.tv_opp_game1, R.id.tv_opp_game2, R.id.tv_opp_game3, R.id.tv_opp_game4, R.id.tv_opp_game5)
                .map { view.findViewById<TextView>(it)!! }.filter { showing(it) }.map { it.text.toString() }
        }
        assertEquals((1..5).map { "vs T$it" }, rows(5))
        assertEquals(listOf("vs T1", "vs T2", "vs T3"), rows(3))
    }
}
