/*
 * Shows a locked panel and a day-pass purchase button while Session.user lacks the best-bets
 * subscription. The parent fragment must implement OnSubscribedListener; this is checked in
 * onCreate. onViewCreated takes the activity-scoped StoreViewModel, wires the buttons and asks for
 * in-app purchases. It binds the purchase button first to the cached day pass, then to the daypass
 * item the subscriptions LiveData delivers. The first non-bankroll purchase result ends
 * observation: success updates session and cache flags, hides the panel and notifies the parent,
 * while failure shows an error and tracks it.
 */
package com.renvanix.ui.global

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.api.ApiScope
import com.renvanix.api.response.PurchaseCategory
import com.renvanix.global.CrashLog
import com.renvanix.model.Session
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.StoreRepo
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.ApiFailureException
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.renvanix.viewmodel.BillingException
import com.renvanix.viewmodel.StoreViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class UnsubscribedView: BaseFragment() {

    override fun getLayoutResourceId(): Int = R.layout.view_bottom_locked

    interface OnSubscribedListener {
        fun onSubscribed()
    }

    /**
     * Assigned in onCreate from the parent fragment and called from onPurchaseSuccessful on the
     * main dispatcher.
     */
    lateinit var onSubscribedListener: OnSubscribedListener

    companion object {

        fun newInstance(): UnsubscribedView {
            return UnsubscribedView()
        }
    }

    private lateinit var model: StoreViewModel

    /**
     * If the parent does not implement the listener, the cast's ClassCastException is rethrown
     * with the fragment in its message.
     */
    private fun onAttachToParentFragment(fragment: Fragment?) {
        try {
            onSubscribedListener = fragment as OnSubscribedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$fragment must implement OnPlayerSelectionSetListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any purchase result arrives, because onPurchaseSuccessful reads this
        // lateinit listener.
        onAttachToParentFragment(parentFragment)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so a subscription flag that changed while the fragment was paused
        // shows up in the panel's visibility.
        val layoutLockedView = requireView().findViewById<LinearLayout>(R.id.layout_locked_view)!!
        layoutLockedView.visibility = if (!Session.user.hasBestBetsSubscription) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutLockedView = requireView().findViewById<LinearLayout>(R.id.layout_locked_view)!!
        layoutLockedView.visibility = if (!Session.user.hasBestBetsSubscription) View.VISIBLE else View.GONE


        // Scoping to the activity shares one StoreViewModel, with its LiveData and purchasingItem,
        // across the activity's fragments.
        model = ViewModelProvider(requireActivity()).get(StoreViewModel::class.java)

        setOnClicks()

        model.fetchInAppPurchases()

        // Binds the button at once to the cached day pass, which may be null; a null item sends
        // taps to the store. The subscriptions observer below replaces this listener once a
        // daypass item arrives.
        onClickDayPass(StoreRepo.dayPass)
        model.subscriptions.observe(viewLifecycleOwner, Observer {
            val response = it.getOrNull()
            if (response != null) {
                Timber.d("subs day pass: ${response.items}")
                // Takes the first item of the daypass category; if there is none, the earlier
                // binding stays.
                val dayPass = response.items.filter {
                    it.category == PurchaseCategory.daypass
                }.firstOrNull()
                Timber.d("dayPass: $dayPass")
                dayPass?.let {
                    onClickDayPass(it)
                }
            } else {
                Snack.showError(it.exceptionOrNull()?.message ?: "Error retrieving subscriptions.")
            }
        })

        model.purchaseObservable.observe(viewLifecycleOwner, Observer {
            // A failed Result has a null getOrNull, so its category compares as null and the
            // failure is handled; only successful bankroll purchases are skipped.
            if (it.getOrNull()?.category != PurchaseCategory.bankroll) {
                // Removing every observer that viewLifecycleOwner has on this LiveData means only
                // the first matching result is handled until the view is created again.
                model.purchaseObservable.removeObservers(viewLifecycleOwner)
                if (it.isSuccess) {
                    onPurchaseSuccessful()
                } else {
                    onPurchaseFailed(it.exceptionOrNull())
                }
            }
        })
    }

    fun onPurchaseSuccessful() {
        // The session and cache flags are written on ApiScope.io, and only the view work switches
        // to ApiScope.main.
        CoroutineScope(ApiScope.io).launch {
            Session.user.setHasBestBetsSubscription(true)
            AppCache.showCorrelatedBannerGameList = false
            AppCache.showCorrelatedBanner = false
            AppCache.pollUserForSubscriptionPurchase = true

            withContext(ApiScope.main) {
                val layoutLockedView = requireView().findViewById<LinearLayout>(R.id.layout_locked_view)!!
                // The flag was just set to true, so this resolves to GONE.
                layoutLockedView.visibility = if (!Session.user.hasBestBetsSubscription) View.VISIBLE else View.GONE
                onSubscribedListener.onSubscribed()
            }
        }
    }

    fun onPurchaseFailed(t: Throwable?) {
        AppDialog.dismiss()
        Timber.e(t)
        t?.let {
            CrashLog.record(it)
        }

        // The error text comes from displayError for a BillingException, from the message for an
        // ApiFailureException, and otherwise from a generic connection hint.
        val isBillingException = t is BillingException
        val errText =
            if (isBillingException) (t as BillingException).displayError
            else if (t is ApiFailureException) t.message
            else "Please check your internet connection and/or contact support."

        Snack.showErrorInNextActivity("Purchase Error. $errText")

        // Stays "unknown error" unless the failure is a BillingException, which supplies its own
        // trackError.
        var trackError = "unknown error"
        if (isBillingException) {
            trackError = (t as BillingException).trackError
        }
        Track.purchaseEvent(Event.BankrollPurchaseError, model.purchasingItem, null, trackError)
    }

    private fun onClickDayPass(purchaseItem: PurchaseItem?) {
        requireView().findViewById<AppCompatTextView>(R.id.purchaseButton)!!.setOnClickListener {
            // With no item, the click opens the store's Onside tab; inside run, it is the clicked
            // View, not the item.
            purchaseItem?.let {
                model.initiatePurchase(it, requireActivity())
            } ?: run {
                StoreActivity.open(it.context, StoreTab.Onside)
            }
        }
    }

    private fun setOnClicks() {
        requireView().findViewById<AppCompatImageView>(R.id.infoButton)!!.setOnClickListener {
            InfoActivity.open(it.context, InfoTab.BetTrends)
        }

        requireView().findViewById<AppCompatTextView>(R.id.button_learn_more)!!.setOnClickListener {
            StoreActivity.open(it.context, StoreTab.Onside)
        }
    }
}
