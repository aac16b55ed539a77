package com.renvanix.ui.info

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.global.GameTab
import com.renvanix.model.Session
import com.renvanix.ui.game.sentiments.GameSentimentsFragment
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.league.gamelist.GameListRowDetailView
import com.renvanix.ui.league.gamelist.GameListRowView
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
        AppHost.server.state.byEmail(email)!!.wagered = 5000
        val pick = PickFlow.openGame(PickFlow.openPickTab(AppHost.logIn(email)), "Detroit", "Buffalo")
        PickFlow.chooseLine(pick, 90041, "Home")
        pick.findViewById<View>(R.id.buttonStraight)!!.performClick()
        AppHost.idle()

        // the wager's info button opens the info pages on the Bankroll tab
        pick.findViewById<View>(R.id.bankrollInfoLayout)!!.performClick()
        val controller = Robolectric.buildActivity(InfoActivity::class.java, shadowOf(pick).nextStartedActivity).setup()
        val info = controller.get()
        val pager = PickFlow.laidOut(info.findViewById<ViewPager>(R.id.viewPager)!!)
        AppHost.idle()
        assertEquals("Bankroll", pager.adapter!!.getPageTitle(pager.currentItem))
        // every tab's page opens
        assertEquals(listOf("Consensus Detail", "Best Bets", "Bet Trends", "Bankroll", "Live Pools"),
            (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })

        // a $25 unit, kept when the page is left
        info.findViewById<EditText>(R.id.unitBetInput)!!.setText("$25")
        AppHost.idle()
        info.finish()
        controller.pause().stop().destroy()
        AppHost.follow(pick, 10)
        assertEquals(25, AppHost.server.state.byEmail(email)!!.unitBet)
        assertEquals(25, Session.user.bankroll.unitBet)
    }

    @Test
    fun consensusInfoOpensFromTheGamesSentimentPage() {
        // today's live game (Baltimore at Philadelphia), opened from its row on the League tab, on its Sentiment page
        val league = AppHost.newUser()
        AppHost.shown<GameListRowView>(league.window.decorView).first().performClick()
        AppHost.settle(league)
        AppHost.shown<GameListRowDetailView>(league.window.decorView).single().findViewById<View>(R.id.buttonOdds)!!.performClick()
        val game = AppHost.settle(league)
        val pages = game.findViewById<ViewPager>(R.id.viewPager)!!
        pages.currentItem = (0 until pages.adapter!!.count).single { pages.adapter!!.getPageTitle(it) == game.getString(GameTab.Sentiment.label(true)) }
        PickFlow.laidOut(pages)
        AppHost.settle(game)

        (game as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<GameSentimentsFragment>().single()
            .requireView().findViewById<View>(R.id.infoButton)!!.performClick()
        val info = AppHost.follow(game)
        assertEquals(InfoActivity::class.java, info.javaClass)
        val pager = info.findViewById<ViewPager>(R.id.viewPager)!!
        assertEquals("Consensus Detail", pager.adapter!!.getPageTitle(pager.currentItem))
    }
}
