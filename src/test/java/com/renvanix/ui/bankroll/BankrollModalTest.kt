package com.renvanix.ui.bankroll

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.picks.PickFlow
import com.renvanix.model.Account
import com.renvanix.ui.global.overlays.CirclePulseLayout
import com.renvanix.ui.global.overlays.InfoOverlayView
import com.renvanix.ui.league.LeagueTabActivity
import com.renvanix.ui.bankroll.iap.BankrollSpecialModalActivity
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BankrollModalTest : AppTest() {
    /** Opens the user's profile from the toolbar (it reloads the user); returns the last screen opened. */
    private fun profile(home: Activity): Activity {
        home.findViewById<View>(R.id.toolbarProfileLayout)!!.performClick()
        return AppHost.settle(home)
    }

    @Test
    fun winningsModalShowsOnceForPicksSettledSinceTheLastLoad() {
        val email = "winner@example.com"
        val home = AppHost.newUser(email)
        // a load of the user dates the bankroll (the app sends that date back on the next load)
        profile(home).finish()
        // from another device: Bills +1.5 for 3 units ($30 at -110); the Bills win 27-20
        PickFlow.httpPick(AppHost.httpSession(email), 90041, "home", 3)
        AppHost.server.finishGame(9004, 27, 20)

        // the next load brings the winnings settled since: the modal opens
        val modal = profile(home)
        assertEquals(BankrollWinningModalActivity::class.java, modal.javaClass)
        assertEquals("You won 1 bet for ", modal.findViewById<TextView>(R.id.betLabel)!!.text.toString())
        modal.findViewById<View>(R.id.buttonAccept)!!.performClick()
        AppHost.settle(modal)

        // loaded again, there are no winnings left to show: no modal, neither winnings nor welcome
        assertEquals(ProfileActivity::class.java, profile(home).javaClass)
    }

    @Test
    fun levelUpModalShowsOnceForThePickThatCrossesALevel() {
        // 4,980 wagered: level 1, $20 short of level 2 (a level every 5,000 in the data file)
        val email = "climber@example.com"
        AppHost.createAccount(email)
        AppHost.server.state.byEmail(email)!!.wagered = 4980
        val home = AppHost.logIn(email)
        // (the winnings test may have finished Detroit at Buffalo: a game a day ahead)
        val list = PickFlow.openPickTab(home)
        val pick = PickFlow.openGame(list, "Kansas City", "San Francisco")
        PickFlow.straight(pick, 90051, "Home")

        // a $30 pick; back on the tab screen, the toolbar's level bar fills, then the level-up modal
        // opens with the level's reward and feature
        val post = PickFlow.wager(pick, 3)
        PickFlow.submit(post)
        PickFlow.returnResults(home, list, pick, post)
        val modal = AppHost.settle(AppHost.back(home))
        assertEquals(BankrollLevelModalActivity::class.java, modal.javaClass)
        assertEquals("You are now Level 2!", modal.findViewById<TextView>(R.id.headerView)!!.text.toString())
        assertEquals("\$100", modal.findViewById<TextView>(R.id.bankrollValue)!!.text.toString())
        assertEquals("Change the size of your unit bet", modal.findViewById<TextView>(R.id.featureLabel)!!.text.toString())
        assertEquals(1000 - 30 + 100, AppHost.server.state.byEmail(email)!!.bankroll)
        modal.findViewById<View>(R.id.buttonAccept)!!.performClick()
        AppHost.settle(modal)
        assertNull(Account.get.levelUp)
        assertEquals("Level 2", home.findViewById<TextView>(R.id.levelText)!!.text.toString())

        // the next screen that loads the user shows no modal again
        assertEquals(ProfileActivity::class.java, profile(home).javaClass)
    }

    @Test
    fun rewardModalShowsOnceForAReferralCredit() {
        val email = "referrer@example.com"
        val home = AppHost.newUser(email)
        profile(home).finish()
        // a friend installs through the user's link: the server credits the user the referral reward
        AppHost.createAccount("friend@example.com")
        AppHost.http("referral/creditbankroll?userId=${AppHost.server.state.byEmail(email)!!.id}&deviceId=phone", "",
            AppHost.httpSession("friend@example.com"))

        // the next load reports the credit: the reward modal opens
        val modal = profile(home)
        assertEquals(BankrollRewardModalActivity::class.java, modal.javaClass)
        assertEquals("You just earned ", modal.findViewById<TextView>(R.id.betLabel)!!.text.toString())
        modal.findViewById<View>(R.id.buttonAccept)!!.performClick()
        AppHost.settle(modal)

        assertEquals(ProfileActivity::class.java, profile(home).javaClass)
    }

    @Test
    fun specialOfferOpensOnceAfterTheStoresBankrollPageAndStaysUnpaid() {
        val email = "offer@example.com"
        val home = AppHost.newUser(email)
        // the store's Bankroll page seen, the user comes back to the tab screen
        home.findViewById<View>(R.id.toolbarBankrollAdd)!!.performClick()
        val store = AppHost.settle(home)
        assertEquals(StoreActivity::class.java, store.javaClass)
        store.finish()
        AppHost.back(home)

        // the tab screen offers the server's modal item, at the price Play has for it
        AppHost.until("the special offer") { shadowOf(home).peekNextStartedActivity()?.component?.className == BankrollSpecialModalActivity::class.java.name }
        val offer = AppHost.follow(home)
        assertEquals("Starter Pack", offer.findViewById<TextView>(R.id.titleView)!!.text.toString())
        assertEquals("Buy for Only \$1.49", offer.findViewById<TextView>(R.id.buttonView)!!.text.toString())

        // bought without payment: Play ends the flow with no purchase, the offer closes, the bankroll stays
        offer.findViewById<View>(R.id.buttonView)!!.performClick()
        AppHost.settle(offer)
        assertTrue(offer.isFinishing)
        assertEquals(1000, AppHost.server.state.byEmail(email)!!.bankroll)
        assertEquals(emptyList<Purchase>(), StoreFlow.owned(BillingClient.SkuType.INAPP))

        // offered once: back on the tab screen, nothing opens
        assertEquals(home, AppHost.settle(AppHost.back(home)))
        assertNull(shadowOf(home).peekNextStartedActivity())
    }

    @Test
    fun gameCellCoachMarkShowsOnTheFirstVisitOnly() {
        fun marks(screen: Activity) = AppHost.shown<InfoOverlayView>(screen.window.decorView)
        // a new user's League tab points at the first game row: once the welcome is done, at the list's
        // next load (a list loaded while the welcome was still to come waits for the live games' refresh,
        // which draws its rows in frames)
        val home = AppHost.newUser()
        val mark = AppHost.await("the game row's coach mark") { AppHost.idle(); marks(home).singleOrNull() }
        assertEquals("Tap to see odds and bet stats", mark.findViewById<TextView>(R.id.infoText)!!.text.toString())

        // its pulse done, the next mark (follow games) takes its place
        AppHost.shown<CirclePulseLayout>(mark).single().performClick()
        AppHost.idle()
        assertEquals(listOf("Follow games,  Get real-time alerts"), marks(home).map { it.findViewById<TextView>(R.id.infoText)!!.text.toString() })

        // the app started again on the League tab: no coach mark
        val again = AppHost.settle(AppHost.launch())
        assertEquals(LeagueTabActivity::class.java, again.javaClass)
        assertEquals(emptyList<InfoOverlayView>(), marks(again))
    }
}
