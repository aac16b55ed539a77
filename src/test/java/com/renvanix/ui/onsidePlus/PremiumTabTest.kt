/*
 * Tests the premium tab, the second item of the bottom bar, in three states: an unpaid user, a
 * user granted a subscription on the server, and a user whose day pass StoreFlow approves. Helpers
 * reach each page through the activity's fragment manager, lay out its RecyclerView and read the
 * visible row views. bestBetOnSpread seeds three pickers so the best-bet rule has data to act on.
 * Each state is checked on the consensus page (whether pick_layout is visible), in the bet trends
 * (the team codes shown) and in the best bets list.
 */
package com.renvanix.ui.onsidePlus

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.consensus.ConsensusRow
import com.renvanix.ui.consensus.LeagueConsensusFragment
import com.renvanix.ui.global.BottomTabBar
import com.renvanix.ui.global.TabBarItemView
import com.renvanix.ui.global.UnsubscribedView
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.store.StoreFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The premium tab (second tab of the bottom bar): its free parts, its locked parts, and what a subscription opens. */
class PremiumTabTest : AppTest() {
    /**
     * Index 1 among the TabBarItemViews is the premium tab; other child views of the bar are
     * filtered out first.
     */
    private fun openPremiumTab(home: Activity): Activity {
        val bar = home.findViewById<BottomTabBar>(R.id.bottomTabBar)!!
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabBarItemView>()[1].performClick()
        return AppHost.settle(home)
    }

    /**
     * first() takes the first fragment of type T, and requireView fails if that fragment's view is
     * not created yet.
     */
    private inline fun <reified T : Fragment> page(tab: Activity): View =
        (tab as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().first().requireView()

    /**
     * Returns only the child views after layout, so rows that are not laid out are not included.
     */
    private fun rows(list: View) = PickFlow.laidOut(list as RecyclerView).let { v -> (0 until v.childCount).map { v.getChildAt(it) } }

    private fun consensusRows(tab: Activity) = rows(page<LeagueConsensusFragment>(tab).findViewById(R.id.trendList)!!).filterIsInstance<ConsensusRow>()

    /** Whether the consensus rows show the side the pickers took (only to subscribers). */
    private fun consensusShown(tab: Activity) = consensusRows(tab).map { it.findViewById<View>(R.id.pick_layout)!!.visibility == View.VISIBLE }.toSet()

    /** The team code of each bet-trend row shown. */
    private fun trendTeams(tab: Activity) = rows(page<BetTrendsListFragment>(tab).findViewById(R.id.trendList)!!)
        .filter { it is BetTrendRow && it.isShown }.map { it.findViewById<TextView>(R.id.teamTop)!!.text.toString() }.toSet()

    /** The day-pass button of the locked panel (UnsubscribedView) under the consensus page. */
    private fun dayPassButton(tab: Activity): View = (tab as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<LeagueConsensusFragment>()
        .first().childFragmentManager.fragments.filterIsInstance<UnsubscribedView>().first().requireView().findViewById(R.id.purchaseButton)!!

    /** Three other pickers take the home side of the KC @ SF spread (line 90051): the server's rule makes it a best bet. */
    private fun bestBetOnSpread() {
        // Returns early when picker1 already exists, so a second call in the same test does not
        // create the accounts again.
        if (AppHost.server.state.byEmail("picker1@example.com") != null) return
        (1..3).forEach {
            AppHost.createAccount("picker$it@example.com")
            PickFlow.httpPick(AppHost.httpSession("picker$it@example.com"), 90051, "home", 2)
        }
    }

    @Test
    fun unpaidUserSeesTheFreeTrendsAndTheLockedPages() {
        bestBetOnSpread()
        val tab = openPremiumTab(AppHost.newUser("free@example.com"))

        // consensus: the coming games, without the side the pickers took
        assertTrue(consensusRows(tab).isNotEmpty())
        // Every consensus row hides the side the pickers took.
        assertEquals(setOf(false), consensusShown(tab))

        // bet trends: the free combination (full game, spread, season) lists the NFL teams; the first half is locked
        assertEquals(setOf("KC", "DET", "BUF", "BAL", "PHI", "SF"), trendTeams(tab))
        val trends = page<BetTrendsListFragment>(tab)
        val scopes = trends.findViewById<ViewGroup>(R.id.scopeToggleBar)!!
        scopes.getChildAt(2).performClick() // 1H (toggles and dividers alternate)
        AppHost.settle(tab)
        // The locked message replaces the list, so trendTeams then finds no row shown.
        assertEquals(tab.getString(R.string.bet_trends_locked), trends.findViewById<TextView>(R.id.tv_bet_trends_error)!!.text.toString())
        assertEquals(emptySet<String>(), trendTeams(tab))
        // Child 0, the first toggle, restores the free scope before the league is changed.
        scopes.getChildAt(0).performClick()
        AppHost.settle(tab)

        // the league filter of the bottom menu turns the trends to the NBA teams
        trends.findViewById<View>(R.id.leagueButton)!!.performClick()
        AppHost.settle(tab)
        // The filter row picked is the one whose only visible text is exactly "NBA".
        rows(tab.findViewById(R.id.filterList)!!).first { AppHost.texts(it) == listOf("NBA") }.performClick()
        AppHost.settle(tab)
        assertEquals(setOf("BOS", "DEN", "NYK", "MIL", "LAL", "GSW"), trendTeams(tab))

        // best bets: the subscribe banner in place of the coming best bet
        val bestBets = rows(page<BestBetListFragment>(tab).findViewById(R.id.pickList)!!)
        // Both halves are needed: the banner is present, and no best-bet row is shown to an unpaid
        // user.
        assertTrue(bestBets.any { it is OnsidePlusBannerViewNew } && bestBets.none { it is BestBetRowViewNew })

        // the locked panel's day pass, bought without payment: Play ends the flow with no purchase, the pages stay locked
        dayPassButton(tab).performClick()
        // settle returns the same tab, which shows that no new screen opened after the flow ended.
        assertEquals(tab, AppHost.settle(tab))
        // The account has no subscription, so the failed purchase recorded nothing on the server.
        assertTrue(AppHost.server.state.byEmail("free@example.com")!!.subscriptions.isEmpty())
        assertEquals(setOf(false), consensusShown(tab))
    }

    /** College football (NCAAF) trends: the conference filter's bottom menu narrows the teams to the chosen conference. */
    @Test
    fun collegeTrendsNarrowToTheChosenConference() {
        val tab = openPremiumTab(AppHost.newUser("college@example.com"))
        val trends = page<BetTrendsListFragment>(tab)
        fun choose(button: Int, label: String) {
            trends.findViewById<View>(button)!!.performClick()
            AppHost.settle(tab)
            // Each choice opens the bottom menu, taps the row whose only text is the label, and
            // settles before the next read.
            rows(tab.findViewById(R.id.filterList)!!).first { AppHost.texts(it) == listOf(label) }.performClick()
            AppHost.settle(tab)
        }
        choose(R.id.leagueButton, "NCAAF")
        assertEquals(setOf("OSU", "MICH", "ORE", "UGA", "ALA", "TEX"), trendTeams(tab))
        choose(R.id.conferenceToggleBar, "SEC")
        // Choosing SEC leaves three of the six college teams.
        assertEquals(setOf("UGA", "ALA", "TEX"), trendTeams(tab))
    }

    @Test
    fun subscriberSeesTheConsensusAndTheBestBets() {
        AppHost.createAccount("plus@example.com")
        // The subscription is granted on the server before the user logs in.
        AppHost.server.grantSubscription("plus@example.com")
        bestBetOnSpread()
        val tab = openPremiumTab(AppHost.logIn("plus@example.com"))

        // consensus: every picker of KC @ SF took SF with +2.5
        val kcAtSf = consensusRows(tab).single { it.findViewById<TextView>(R.id.nextGameTextView)!!.text.startsWith("KC @ SF") }
        // The row's visible TextViews, in order: the team picked, the matchup with its start time,
        // the line, and the share of pickers on that side.
        assertEquals(listOf("SF", "KC @ SF  •  Tomorrow 6:00PM", "+2.5", "100%"), AppHost.shownViews(kcAtSf).filterIsInstance<TextView>().map { it.text.toString() })

        // best bets: the row of the best bet, opened, shows the public's side: 3 pickers, all on it
        val list = page<BestBetListFragment>(tab).findViewById<View>(R.id.pickList)!!
        // Tapping the only best-bet row opens it; the rows are read again afterwards, and last{}
        // takes the opened row from that fresh read.
        rows(list).single { it is BestBetRowViewNew }.performClick()
        AppHost.settle(tab)
        val opened = rows(list).last { it is BestBetRowViewNew }
        assertEquals("KC at SF", opened.findViewById<TextView>(R.id.tv_team)!!.text.toString())
        // Three pickers, all on the home side, give a count of 3 and 100%.
        assertEquals("3", opened.findViewById<TextView>(R.id.tv_public_number)!!.text.toString())
        assertEquals("100%", opened.findViewById<TextView>(R.id.tv_public_percentage)!!.text.toString())
    }

    @Test
    fun verifiedDayPassPurchaseUnlocksThePages() {
        val tab = openPremiumTab(AppHost.newUser("buyer@example.com"))
        assertEquals(setOf(false), consensusShown(tab))

        // the locked panel's day pass, paid: the test's own call approves it at Play and, by its token, at the server
        StoreFlow.approveNextPurchase("day_pass")
        // StoreFlow has already approved the next day_pass purchase, so the press runs the paid
        // path.
        dayPassButton(tab).performClick()
        AppHost.settle(tab)
        // verified by the server (a day of premium) and consumed at Play: the pages open
        assertEquals(listOf("day_pass"), AppHost.server.state.byEmail("buyer@example.com")!!.subscriptions.map { it.category })
        // No INAPP purchase is left owned at Play, which shows the purchase was consumed.
        assertEquals(emptyList<Purchase>(), StoreFlow.owned(BillingClient.SkuType.INAPP))
        // After the purchase, every consensus row shows the side the pickers took.
        assertEquals(setOf(true), consensusShown(tab))
    }
}
