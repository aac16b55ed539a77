/*
 * Checks that each info button in the app opens InfoActivity on the right tab of its ViewPager.
 * The buttons come from the wager on the pick screen, a game's live pool banner and Sentiment
 * page, and the premium tab's Bet Trends and Best Bets pages. Each test first builds its server
 * state (a wagered total, pool membership, or three pickers who make a best bet). It then walks
 * the screens and reads the current page title. infoTab does that read and finishes the info
 * screen, so the caller's screen is in front for the next press.
 */
package com.renvanix.ui.info

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.global.GameTab
import com.renvanix.model.Session
import com.renvanix.ui.game.GameHeaderViewLeaderBoard
import com.renvanix.ui.game.sentiments.GameSentimentsFragment
import com.renvanix.ui.global.BottomTabBar
import com.renvanix.ui.global.TabBarItemView
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.league.gamelist.GameListRowDetailView
import com.renvanix.ui.league.gamelist.GameListRowView
import com.renvanix.ui.onsidePlus.BestBetListFragment
import com.renvanix.ui.onsidePlus.BetTrendsListFragment
import com.renvanix.ui.onsidePlus.OnsidePlusBannerViewNew
import com.renvanix.ui.picks.PickFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class InfoPageTest : AppTest() {
    @Test
    fun bankrollInfoFromThePickScreenSavesTheUnitBet() {
        // a level 2 picker (5,000 wagered on the server), who may change the unit bet
        val email = "units@example.com"
        AppHost.createAccount(email)
        // The wagered total is set straight on the server's account state rather than through
        // picks; 5,000 is the amount the level-2 note above depends on.
        AppHost.server.state.byEmail(email)!!.wagered = 5000
        val pick = PickFlow.openGame(PickFlow.openPickTab(AppHost.logIn(email)), "Detroit", "Buffalo")
        PickFlow.straight(pick, 90041, "Home")
        // on the first picks the unit chooser opens by itself; closed, the info button shows
        pick.findViewById<View>(R.id.bankrollEdit)!!.performClick()

        // the wager's info button opens the info pages on the Bankroll tab
        pick.findViewById<View>(R.id.bankrollInfoLayout)!!.performClick()
        // The info screen is built by hand from the intent the pick screen started, so the test
        // holds its controller and can later drive its lifecycle to destroy.
        val controller = Robolectric.buildActivity(InfoActivity::class.java, shadowOf(pick).nextStartedActivity).setup()
        val info = controller.get()
        val pager = PickFlow.laidOut(info.findViewById<ViewPager>(R.id.viewPager)!!)
        // Idling after layout lets the pager settle on the tab the intent asked for before
        // currentItem is read.
        AppHost.idle()
        assertEquals("Bankroll", pager.adapter!!.getPageTitle(pager.currentItem))
        // every tab's page opens
        assertEquals(listOf("Consensus Detail", "Best Bets", "Bet Trends", "Bankroll", "Live Pools"),
            (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })

        // a $25 unit, kept when the page is left
        info.findViewById<EditText>(R.id.unitBetInput)!!.setText("$25")
        // The text is entered with a leading dollar sign, and the checks below expect the stored
        // value 25, so "$25" must be read as 25.
        AppHost.idle()
        info.finish()
        // Pausing, stopping and destroying the controller runs the lifecycle callbacks before the
        // server and the session are read.
        controller.pause().stop().destroy()
        AppHost.follow(pick)
        // Both the server account and the in-memory Session user are checked, so a save that
        // reached only one of them fails.
        assertEquals(25, AppHost.server.state.byEmail(email)!!.unitBet)
        assertEquals(25, Session.user.bankroll.unitBet)
    }

    /** The tab the info pages opened on. */
    private fun infoTab(info: android.app.Activity): String {
        assertEquals(InfoActivity::class.java, info.javaClass)
        val pager = info.findViewById<ViewPager>(R.id.viewPager)!!
        // Finishing inside also() still returns the title, and it leaves the caller's screen in
        // front for the next button press.
        return pager.adapter!!.getPageTitle(pager.currentItem).toString().also { info.finish() }
    }

    @Test
    fun gameScreenInfoButtonsOpenConsensusAndLivePools() {
        // a user in today's live pool (Baltimore at Philadelphia), who opens the game from its row on the League tab
        val email = "pooler@example.com"
        AppHost.createAccount(email)
        // Joins the live pool of game 9003 through the server's HTTP API with an empty body, so
        // the membership exists before the app first logs in.
        AppHost.http("livePool/9003/addUser?tier=100", "", AppHost.httpSession(email))
        val league = AppHost.logIn(email)
        AppHost.shown<GameListRowView>(league.window.decorView).first().performClick()
        AppHost.settle(league)
        // Tapping a row opens its detail view. That detail's odds button opens the game screen,
        // which the following settle returns.
        AppHost.shown<GameListRowDetailView>(league.window.decorView).single().findViewById<View>(R.id.buttonOdds)!!.performClick()
        val game = AppHost.settle(league)

        // the header's live pool banner, joined: its learn-more button opens Live Pools
        AppHost.shown<GameHeaderViewLeaderBoard>(game.window.decorView).first { it.findViewById<View>(R.id.layout_live_pool_header)!!.isShown }
            .findViewById<View>(R.id.bt_enter_live_pool)!!.performClick()
        // The live pool header is first checked to be shown, so the button pressed belongs to the
        // joined-pool state of the banner.
        assertEquals("Live Pools", infoTab(AppHost.follow(game)))

        // the Sentiment page's info button opens Consensus Detail
        val pages = game.findViewById<ViewPager>(R.id.viewPager)!!
        // The Sentiment tab is found by its title, GameTab.Sentiment.label(true), not by a fixed
        // index; single() fails if no page, or more than one, has that title.
        pages.currentItem = (0 until pages.adapter!!.count).single { pages.adapter!!.getPageTitle(it) == game.getString(GameTab.Sentiment.label(true)) }
        PickFlow.laidOut(pages)
        // The fragment's view exists only after the pager has laid out and settled on that page.
        AppHost.settle(game)
        (game as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<GameSentimentsFragment>().single()
            .requireView().findViewById<View>(R.id.infoButton)!!.performClick()
        assertEquals("Consensus Detail", infoTab(AppHost.follow(game)))
    }

    @Test
    fun premiumTabInfoButtonsOpenBetTrendsAndCorrelatedPicks() {
        // three pickers on the KC @ SF spread make it a best bet: an unpaid user's Best Bets page shows its banner
        (1..3).forEach {
            AppHost.createAccount("picker$it@example.com")
            PickFlow.httpPick(AppHost.httpSession("picker$it@example.com"), 90051, "home", 2)
        }
        val home = AppHost.newUser()
        // The second TabBarItemView of the bottom bar is the premium tab; the type filter drops
        // any other children of the bar.
        val bar = home.findViewById<BottomTabBar>(R.id.bottomTabBar)!!
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabBarItemView>()[1].performClick()
        val tab = AppHost.settle(home) as FragmentActivity
        fun page(type: Class<out Fragment>) = tab.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()

        page(BetTrendsListFragment::class.java).findViewById<View>(R.id.infoButton)!!.performClick()
        assertEquals("Bet Trends", infoTab(AppHost.follow(tab)))

        // single() fails unless exactly one banner row is laid out in the best-bet list.
        val list = PickFlow.laidOut(page(BestBetListFragment::class.java).findViewById<RecyclerView>(R.id.pickList)!!)
        (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<OnsidePlusBannerViewNew>().single()
            .findViewById<View>(R.id.infoButton)!!.performClick()
        assertEquals("Best Bets", infoTab(AppHost.follow(tab)))
    }
}
