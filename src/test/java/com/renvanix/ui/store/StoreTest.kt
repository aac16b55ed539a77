/*
 * Tests the store opened from the toolbar's add-bankroll button against the test server and the
 * billing client. openStore clicks the button, settles and asserts that a StoreActivity came up;
 * bankroll reads a user's balance from the server's state, not from the screen. The tests check
 * each page's offers and prices, that bankroll is credited only when a purchase was approved
 * before its click, and that the free buttons only answer with toasts.
 */
package com.renvanix.ui.store

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The store (toolbar's add-bankroll button): the server's items that Play (the billing stand-in) has details for, bought through Play. */
class StoreTest : AppTest() {
    /** The toolbar's add-bankroll button on a tab screen; returns the store it opens. */
    private fun openStore(home: Activity): Activity {
        home.findViewById<View>(R.id.toolbarBankrollAdd)!!.performClick()
        val store = AppHost.settle(home)
        assertEquals(StoreActivity::class.java, store.javaClass)
        return store
    }

    /**
     * !! fails the test when the server has no user with that email.
     */
    private fun bankroll(email: String) = AppHost.server.state.byEmail(email)!!.bankroll

    @Test
    fun pagesListTheServersProductsWithPlaysPrices() {
        val store = openStore(AppHost.newUser("list@example.com"))
        assertEquals(StoreTab.Bankroll.ordinal, store.findViewById<ViewPager>(R.id.storeViewPager)!!.currentItem)
        // the bankroll packs, priced from Play's catalogue (the once-only offer stays off the list until it was offered)
        assertEquals(listOf("5,000 Bankroll" to "\$0.99", "30,000 Bankroll" to "\$4.99", "100,000 Bankroll" to "\$9.99"),
            StoreFlow.offers<BankrollStoreFragment>(store))
        // the premium page: the day pass, with Play's price in the server's button text (the app asks the
        // server for its bankroll and day-pass items only)
        assertEquals(listOf("Day Pass" to "Buy for \$1.99"), StoreFlow.offers<OnsideStoreFragment>(store))
    }

    @Test
    fun bankrollIsCreditedOnlyForAPaidPurchase() {
        val email = "shop@example.com"
        val store = openStore(AppHost.newUser(email))
        fun buy(title: String) {
            StoreFlow.products<BankrollStoreFragment>(store).first { StoreFlow.offer(it).first == title }.performClick()
            AppHost.settle(store)
        }
        // unpaid: Play ends the flow with no purchase, nothing is verified or credited
        buy("5,000 Bankroll")
        // 1000 is the new user's starting balance, so an unchanged 1000 shows that the unpaid
        // attempt credited nothing.
        assertEquals(1000, bankroll(email))
        assertEquals(emptyList<Purchase>(), StoreFlow.owned(BillingClient.SkuType.INAPP))

        // approved by the test at Play and, by its token, at the server: credited, and the app consumes the purchase
        StoreFlow.approveNextPurchase("bankroll_5000")
        // The approval has to come first, because the billing client looks for an approved
        // purchase when the flow is launched.
        buy("5,000 Bankroll")
        // 6000 = the starting 1000 + 5000 from the bankroll_5000 pack.
        assertEquals(6000, bankroll(email))
        // Empty again because the app consumed the paid purchase after crediting it.
        assertEquals(emptyList<Purchase>(), StoreFlow.owned(BillingClient.SkuType.INAPP))
    }

    @Test
    fun freeBankrollFindsNoAdAndNoOfferAndCreditsNothing() {
        val store = openStore(AppHost.newUser("free@example.com"))
        // the rewarded video: no ad loads, the app says it is still loading one
        store.findViewById<View>(R.id.admob)!!.performClick()
        AppHost.settle(store)
        assertEquals("Loading Ad...", ShadowToast.getTextOfLatestToast())
        // the offerwall: Tapjoy never connects, no content, no currency earned
        store.findViewById<View>(R.id.tapjoy)!!.performClick()
        AppHost.settle(store)
        assertEquals("No content to show, Please wait...", ShadowToast.getTextOfLatestToast())
        // After both free paths the balance is still the starting 1000.
        assertEquals(1000, bankroll("free@example.com"))
    }
}
