/*
 * Shows a subscription offer modal and drives its billing purchase flow. The header text depends
 * on the user's free-trial eligibility, and a count shows how many best-bet picks are available. A
 * RecyclerView lists the `items` field. Billing starts when `initializeBillingClient` is called: a
 * successful connection triggers `fetchInAppPurchases`, and the subscriptions result then
 * refreshes the list. Double-tapping a row starts a purchase, and its single result goes to
 * `onPurchaseSuccessful` or `onPurchaseFailed`.
 */
package com.renvanix.ui.onsidePlus

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.api.ApiScope
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.global.CrashLog
import com.renvanix.model.Session
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.persistence.AppCache
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.store.SubscriptionItemView
import com.renvanix.util.ApiFailureException
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.renvanix.viewmodel.BestBetViewModel
import com.renvanix.viewmodel.BillingException
import com.renvanix.viewmodel.StoreViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class OnsidePlusSubscribeModalActivity : BaseToolbarActivity() {
    override val contentResource: Int = R.layout.activity_onsideplus_subscribe_modal
    internal val betsModel: BestBetViewModel by viewModels()
    internal val model: StoreViewModel by viewModels()
    /**
     * Backs PurchaseAdapter. It starts empty and is replaced only in purchaseItemsUpdated.
     */
    private var items = emptyList<PurchaseItem>()

    companion object {
        // Starts the modal for a result, with `resultCode` passed as the request code. It slides
        // up with no exit animation for the caller, matching the slide-down in finish.
        fun open(activity: AppCompatActivity, resultCode : Int){
            val options = ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.activity_slide_up, 0)
            activity.startActivityForResult(Intent(activity, OnsidePlusSubscribeModalActivity::class.java), resultCode, options.toBundle())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.title = "Welcome to Onside"
        val bulletHeaderText = findViewById<AppCompatTextView>(R.id.bulletHeaderText)!!
        // Free-trial eligibility only changes the header wording. The bullet list below is the
        // same for every user.
        bulletHeaderText.text = if (Session.user.bestBestFreeTrialEligible) "Subscribe today. Get a FREE trial for:" else "Don’t miss a pick. Subscribe today."
        val bulletText = findViewById<AppCompatTextView>(R.id.bulletText)!!
        bulletText.text = "• Access to all crowd-sourced Best Bets\n" +
                "• Detailed betting analytics"

        // Singular for exactly one pick, so 1 gives "1 Best Bet Available" and 0 gives "0 Best
        // Bets Available".
        val label = if (betsModel.availablePicks.size == 1) "Best Bet" else "Best Bets"
        val bestBetsAvailable = findViewById<AppCompatTextView>(R.id.bestBetsAvailable)!!
        bestBetsAvailable.text = "${betsModel.availablePicks.size} $label Available"

        findViewById<RecyclerView>(R.id.list)!!.apply {
            layoutManager = LinearLayoutManager(this@OnsidePlusSubscribeModalActivity)
            adapter = PurchaseAdapter()
        }

        // These observers are registered before initializeBillingClient below, so the connection
        // result is handled. On success it fetches purchases, and on failure it reports the
        // exception.
        model.billingClientConnection.observe(this) {
            it.getOrNull()?.run {
                model.fetchInAppPurchases()
            } ?: run {
                it.exceptionOrNull()?.run{
                    billingClientError(this)
                }
            }
        }

        // On success this refreshes with the current `items` field. On failure it shows the
        // exception message, or the fallback text if the message is null.
        model.subscriptions.observe(this) { r ->
            r.getOrNull()?.run{
                purchaseItemsUpdated(items)
            } ?: run {
                Snack.showError(
                    r.exceptionOrNull()?.message
                        ?: "Error retrieving subscriptions."
                )
            }
        }

        // "NUX" is the same tag passed to every Track call in this screen.
        model.initializeBillingClient(
            BillingClient.newBuilder(this),
            "NUX"
        )

        Track.screen(Screen.OnsidePlusOfferModal, mapOf(Property.subSection to "NUX"))
    }

    private fun purchaseItemsUpdated(items: List<PurchaseItem>) {
        Timber.i("purchaseItemsUpdated $items")
        // An empty update shows an error only when nothing is listed yet. Otherwise the list is
        // replaced, even with an empty one, and fully redrawn.
        if (items.isEmpty() && this.items.isEmpty()) {
            Snack.showError("No subscriptions found")
        } else {
            this.items = items
            findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
        }
    }

    private fun billingClientError(t: Throwable) {
        Timber.e(t, "billingClientError")
        Snack.showError(t.message ?: "Error getting purchase items")
    }

    /**
     * Shows a blocking wait dialog, updates local subscription state off the main thread, then
     * returns to the main thread for navigation.
     */
    fun onPurchaseSuccessful() {
        AppDialog.showWait(this)

        CoroutineScope(ApiScope.io).launch {
            Session.user.setHasBestBetsSubscription(true)
            AppCache.showCorrelatedBannerGameList = false
            AppCache.showCorrelatedBanner = false

            // This call blocks, which is why it runs inside the IO coroutine rather than on the
            // main thread.
            betsModel.refreshCorrelatedPicksBlocking()

            withContext(ApiScope.main) {
                AppDialog.dismiss()
                // The tab opens before this activity finishes. The confirmation is queued for the
                // next activity because this one is closing.
                BaseTabBarActivity.openTab(TabBarItem.OnsidePlus, this@OnsidePlusSubscribeModalActivity)
                finish()
                Snack.showInNextActivity("Onside+ Best Bets Unlocked!")
            }
        }
    }

    /**
     * `t` may be null. In that case nothing is recorded to CrashLog, the generic connection
     * message is shown, and "unknown error" is tracked.
     */
    fun onPurchaseFailed(t: Throwable?) {
        Timber.e(t)
        t?.run {
            CrashLog.record(this)
        }

        // A BillingException supplies both the displayed message and the tracked error. An
        // ApiFailureException supplies only the displayed message, and anything else gets the
        // generic text.
        val billingException = t is BillingException
        val message = if (billingException) {
            (t as BillingException).displayError
        } else {
            if (t is ApiFailureException)
                t.message
            else "Please check your internet connection and/or contact support."
        }

        Snack.showError("Purchase Error. $message")
        val error = if (billingException) (t as BillingException).trackError else "unknown error"
        Track.purchaseEvent(Event.BankrollPurchaseError, model.purchasingItem, null, error, "NUX")
    }

    /**
     * Reads the outer activity's `items`, so a refresh needs only notifyDataSetChanged.
     */
    inner class PurchaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val vh = object: RecyclerView.ViewHolder( LayoutInflater.from(parent.context)
                .inflate(R.layout.view_subscription_item, parent, false)){}
            return vh
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as SubscriptionItemView).update(item, true)

            // Rows whose item has no skuDetails ignore the double tap.
            holder.itemView.setDoubleClickListener(View.OnClickListener {
                item.skuDetails?.run {
                    Track.purchaseEvent(Event.DeepLinkPurchaseClick, item, null, null, "NUX")
                    // The observer is attached before initiatePurchase so the result is not
                    // missed. It removes this activity's observers on the first emission, so each
                    // tap handles exactly one outcome.
                    model.purchaseObservable.observe(this@OnsidePlusSubscribeModalActivity) {
                        model.purchaseObservable.removeObservers(this@OnsidePlusSubscribeModalActivity)

                        if (it.isSuccess) {
                            onPurchaseSuccessful()
                        } else {
                            onPurchaseFailed(it.exceptionOrNull())
                        }
                    }

                    model.initiatePurchase(item, this@OnsidePlusSubscribeModalActivity) }
            })
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * Pairs with the slide-up used in open, so the modal slides down on every close, including
     * after a successful purchase.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_slide_down)
    }
}
