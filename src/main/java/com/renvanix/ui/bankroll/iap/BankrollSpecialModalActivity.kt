/*
 * Shows a slide-up modal that offers one bankroll purchase item; it is dismissed through the
 * cancel text or the backdrop. onCreate picks the item and closes at once if there is none.
 * Otherwise it wires a billing-connection observer, initializes the billing client and fills the
 * views. Each buy click registers a one-shot observer for the purchase result, then starts the
 * purchase. Success refreshes the user and purchases; failure logs the error and queues a message
 * for the next screen. Both outcomes close the modal, which slides down on finish.
 */
package com.renvanix.ui.bankroll.iap

import android.view.View

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingClient
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.showOnlyDollarsIfNoCents
import com.renvanix.global.CrashLog
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.model.bankroll.expiresDisplay
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.UserRepo
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.util.BankrollHelper
import com.renvanix.util.Snack
import com.renvanix.viewmodel.BillingException
import com.renvanix.viewmodel.StoreViewModel
import timber.log.Timber

class BankrollSpecialModalActivity : BaseActivity() {

    companion object {
        /**
         * The enter animation slides the modal up; the 0 means the calling activity gets no exit
         * animation.
         */
        fun open(context: Context) {
            val transition = ActivityOptionsCompat.makeCustomAnimation(
                    context, R.anim.activity_slide_up, 0)

            context.startActivity(Intent(context, BankrollSpecialModalActivity::class.java),
                    transition.toBundle())
        }
    }

    private val model by viewModels<StoreViewModel>()

    /**
     * Assigned in onCreate only after an item is found, so reading it before then throws.
     */
    lateinit var purchaseItem: PurchaseItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bankroll_special)

        Track.event(Event.StarterPackPopUp)

        findViewById<AppCompatTextView>(R.id.cancelView)!!.setDoubleClickListener(View.OnClickListener { onBackPressed() })

        findViewById<CoordinatorLayout>(R.id.overlayView)!!.setDoubleClickListener(View.OnClickListener { onBackPressed() })

        // Swallow clicks on the content so they don't reach the dismissing overlay
        findViewById<LinearLayout>(R.id.purchaseLayout)!!.setOnClickListener { }

        // With no item to offer, the activity closes before any billing setup, which leaves
        // purchaseItem unset.
        val item = BankrollHelper.getItemForModal()
        if (item == null) {
            finish()
            return
        }
        purchaseItem = item

        // A successful result with a non-null value triggers fetching in-app purchases, and a
        // failure is reported through billingClientError. A success carrying null does nothing.
        model.billingClientConnection.observe(this, Observer {
            val disconnected = it.getOrNull()
            if (disconnected != null) {
                model.fetchInAppPurchases()
            } else {
                it.exceptionOrNull()?.let {
                    billingClientError(it)
                }
            }
        })

        val build = BillingClient.newBuilder(this)
        model.initializeBillingClient(build)

        updateViews()
    }

    private fun billingClientError(t: Throwable) {
        Timber.e(t, "billingClientError")
        Snack.showError(t.message ?: "Error getting purchase items")
    }

    private fun updateViews() {
        findViewById<AppCompatTextView>(R.id.titleView)!!.text = purchaseItem.modalTitle ?: purchaseItem.title

        findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = purchaseItem.modalDescription
                ?: purchaseItem.description

        // Shows "???" when the sku details or their price are not present; updateViews runs only
        // from onCreate, so this label is set once.
        val price = purchaseItem.skuDetails?.price?.showOnlyDollarsIfNoCents ?: "???"
        findViewById<AppCompatTextView>(R.id.buttonView)!!.text = "Buy for Only $price"

        // Items without an expiry get empty text instead of an expiry line.
        findViewById<AppCompatTextView>(R.id.expiresView)!!.text = if (purchaseItem.expires == null) "" else "Expires in ${purchaseItem.expiresDisplay}"

        // Marks this sku's modal as shown every time the views are filled.
        AppCache.setBankrollModalShown(purchaseItem.sku)

        findViewById<AppCompatTextView>(R.id.buttonView)!!.setDoubleClickListener(View.OnClickListener {
            // A new observer is added on every click. The first result it receives removes all of
            // this activity's observers on purchaseObservable, so each click handles exactly one
            // result and observers do not pile up.
            model.purchaseObservable.observe(this, Observer {
                model.purchaseObservable.removeObservers(this)
                if (it.isSuccess) {
                    onPurchaseSuccessful()
                } else {
                    onPurchaseFailed(it.exceptionOrNull())
                }
            })

            model.initiatePurchase(purchaseItem, this)
        })
    }

    /**
     * Refreshes the app user and purchases before closing the modal.
     */
    internal fun onPurchaseSuccessful() {
        UserRepo.fetchAppUser()
        model.fetchInAppPurchases()
        onBackPressed()
    }

    /**
     * A BillingException supplies its own tracking text and an optional display message, while any
     * other or null throwable gets generic text. Messages go to the next activity because this one
     * closes right after.
     */
    internal fun onPurchaseFailed(t: Throwable?) {
        if (t is BillingException) {
            Timber.e(t)
            Track.purchaseEvent(Event.BankrollPurchaseError, model.purchasingItem, null, t.trackError)
            CrashLog.record(t.trackError)

            CrashLog.record(t)

            t.displayError?.let { Snack.showErrorInNextActivity(it) }
        } else {
            Timber.e(t, "onPurchaseFailed")
            Track.purchaseEvent(Event.BankrollPurchaseError, model.purchasingItem, null, "unknown error")
            t?.let { CrashLog.record(it) }
            Snack.showErrorInNextActivity("There was an issue making this purchase. Please check your internet connection and/or contact support.")
        }

        onBackPressed()
    }

    /**
     * Plays the slide-down exit on every finish, including the early finish when no item is
     * available.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_slide_down)
    }
}
