package com.renvanix.ui.info

import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.model.Session
import com.renvanix.ui.global.info.InfoActivity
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
}
