package com.renvanix.ui.store

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.picks.PickFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The store (toolbar's add-bankroll button): no Play Store here, so Play lists no product and only a delivered purchase can be bought. */
class StoreTest : AppTest() {
    /** The toolbar's add-bankroll button on a tab screen; returns the store it opens. */
    private fun openStore(home: Activity): Activity {
        home.findViewById<View>(R.id.toolbarBankrollAdd)!!.performClick()
        val store = AppHost.settle(home)
        assertEquals(StoreActivity::class.java, store.javaClass)
        return store
    }

    private fun bankroll(email: String) = AppHost.server.state.byEmail(email)!!.bankroll

    /** The rows each store page lists (Onside+, Bankroll). */
    private fun listed(store: Activity) = (store as FragmentActivity).supportFragmentManager.fragments
        .map { PickFlow.laidOut(it.requireView().findViewById<RecyclerView>(R.id.list)!!).childCount }

    @Test
    fun bankrollIsCreditedOnlyForAPurchaseTheServerVerifies() {
        val store = openStore(AppHost.newUser("shop@example.com"))
        assertEquals(StoreTab.Bankroll.ordinal, store.findViewById<ViewPager>(R.id.storeViewPager)!!.currentItem)
        // the app lists only the server's items that Play has details for: with no Play here, none
        assertEquals(listOf(0, 0), listed(store))

        StoreFlow.deliverPurchase(store, "bankroll_5000", "unpaid-token")
        assertEquals(1000, bankroll("shop@example.com"))

        AppHost.server.approvePurchase("paid-token")
        StoreFlow.deliverPurchase(store, "bankroll_5000", "paid-token")
        assertEquals(6000, bankroll("shop@example.com"))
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
        assertEquals(1000, bankroll("free@example.com"))
    }
}
