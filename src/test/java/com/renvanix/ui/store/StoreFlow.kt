/*
 * Reads a store page's rows and drives the billing side of a purchase for the store tests. rows
 * finds the one fragment of type T, lays its list out through PickFlow.laidOut and returns the
 * attached children. offer reads a product row as a title and price pair, products drops the rows
 * priced FREE, and offers maps the rest. approveNextPurchase marks the next purchase of a SKU as
 * paid through TestPurchases and hands its token to AppHost.server, so it must run before the row
 * is clicked.
 */
package com.renvanix.ui.store

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.TestPurchases
import com.renvanix.AppHost
import com.renvanix.R
import com.renvanix.ui.bankroll.iap.BankrollPurchaseItemHighlightView
import com.renvanix.ui.bankroll.iap.BankrollPurchaseItemView
import com.renvanix.ui.picks.PickFlow
import org.robolectric.RuntimeEnvironment

/** The store's rows, and Play's part through the billing stand-in: a test's approval of a purchase, and the purchases Play holds. */
object StoreFlow {
    /** The rows a store page ([T]) lists, laid out as on a phone. */
    inline fun <reified T : Fragment> rows(store: Activity): List<View> {
        // single() throws unless the activity holds exactly one fragment of type T, so two pages
        // of one type fail here instead of one being picked.
        val page = (store as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().single()
        val list = PickFlow.laidOut(page.requireView().findViewById<RecyclerView>(R.id.list)!!)
        // A RecyclerView's children are only the rows it has laid out, so rows beyond the measured
        // screen are not returned.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)!!.text.toString()

    /** What a product row offers: its title and its button (the price). */
    fun offer(row: View): Pair<String, String> = when (row) {
        is BankrollPurchaseItemView -> text(row, R.id.descriptionView) to text(row, R.id.buttonView)
        is BankrollPurchaseItemHighlightView -> text(row, R.id.coinsView) to text(row, R.id.buttonView)
        is SubscriptionItemView -> text(row, R.id.titleView) to text(row, R.id.buttonView)
        else -> throw AssertionError("not a product row: $row")
    }

    /** The rows of the products a store page ([T]) sells (the free rows left out). */
    inline fun <reified T : Fragment> products(store: Activity) = rows<T>(store)
        .filter { (it is BankrollPurchaseItemView || it is BankrollPurchaseItemHighlightView || it is SubscriptionItemView) && offer(it).second != "FREE" }

    /** What a store page ([T]) offers for money: title and price of each product row. */
    inline fun <reified T : Fragment> offers(store: Activity) = products<T>(store).map { offer(it) }

    /**
     * The next purchase of [sku] is paid: the test approves it at Play (the billing stand-in) and,
     * by the token that purchase will carry, at the stand-in server. Returns the token.
     */
    fun approveNextPurchase(sku: String): String = TestPurchases.approveNext(sku).also { AppHost.server.approvePurchase(it) }

    /** The purchases of products of [skuType] that Play holds (made, not consumed), asked as the app asks. */
    fun owned(skuType: String): List<Purchase> {
        // build() throws unless a listener is set and pending purchases are enabled; this client
        // only queries, so its listener does nothing.
        val play = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener { _, _ -> }.enablePendingPurchases().build()
        play.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        AppHost.until("Play billing to connect") { play.isReady }
        // queryPurchases gives a null list when the client is not connected, and !! turns that
        // into a failure; the connection is ended once the list is taken.
        return play.queryPurchases(skuType).purchasesList!!.also { play.endConnection() }
    }
}
