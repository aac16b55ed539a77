/*
 * Lists the subscription offers held by the StoreViewModel shared at activity scope, and runs a
 * purchase when a row is tapped. The subscriptions LiveData fills items, and the adapter reads
 * items by position. A tap shows a wait dialog, observes purchaseObservable for one result, then
 * calls initiatePurchase. Success sets the subscription flags, jumps to the Onside+ tab and closes
 * the store. Failure logs, shows and tracks the error.
 */
package com.renvanix.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.api.ApiScope
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.global.CrashLog
import com.renvanix.model.Session
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.persistence.AppCache
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.TabBarItem
import com.renvanix.util.ApiFailureException
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.renvanix.viewmodel.BillingException
import com.renvanix.viewmodel.StoreViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The subscription page of the store; rows are the subscription items of the shared
 * StoreViewModel.
 */
class OnsideStoreFragment : BaseFragment() {

    companion object {
        fun newInstance(): OnsideStoreFragment {
            return OnsideStoreFragment()
        }
    }

    /**
     * Taken from the activity scope, so this page and StoreActivity share one instance and one
     * billing connection.
     */
    private lateinit var model: StoreViewModel
    private var items = emptyList<PurchaseItem>()

    override fun getLayoutResourceId(): Int = R.layout.fragment_store_onside

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model = ViewModelProvider(requireActivity()).get(StoreViewModel::class.java)

        requireView().findViewById<RecyclerView>(R.id.list)!!.apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = SubscriptionAdapter()
        }

        // Each emission is a Result. On success items is replaced and the list redrawn; on failure
        // the exception's message is shown, or a default when it has none.
        model.subscriptions.observe(viewLifecycleOwner) { r ->
            val response = r.getOrNull()
            if (response != null) {
                items = response.items
                // requireView is safe to call here because the observer is tied to
                // viewLifecycleOwner and only runs while the view exists.
                requireView().findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
            } else {
                Snack.showError(r.exceptionOrNull()?.message ?: "Error retrieving subscriptions.")
            }
        }
    }

    private fun onPurchaseSuccessful() {
        AppDialog.dismiss()
        // Flags are set off the main thread, as the other subscription screens do.
        CoroutineScope(ApiScope.io).launch {
            // The session flag and the AppCache settings are all written before switching back to
            // the main thread to navigate.
            Session.user.setHasBestBetsSubscription(true)
            AppCache.showCorrelatedBannerGameList = false
            AppCache.showCorrelatedBanner = false
            AppCache.pollUserForSubscriptionPurchase = true

            withContext(ApiScope.main) {
                // The store activity is finished after opening the tab, so the snackbar is queued
                // for the next activity. If the fragment is no longer attached, navigation is
                // skipped but the message is still queued.
                activity?.let {
                    BaseTabBarActivity.openTab(TabBarItem.OnsidePlus, it)
                    it.finish()
                }
                Snack.showInNextActivity("Onside+ Best Bets Unlocked!")
            }
        }
    }

    /**
     * The wait dialog from the tap is dismissed first. A null throwable is logged but not
     * recorded, and it falls through to the generic message.
     */
    private fun onPurchaseFailed(t: Throwable?) {
        AppDialog.dismiss()
        Timber.e(t)
        if (t != null) CrashLog.record(t)
        // For example, a BillingException shows "Purchase Error. " followed by its displayError.
        // Any other non-API failure shows the connection and support hint.
        val err = when (t) {
            is BillingException -> t.displayError
            is ApiFailureException -> t.message
            else -> "Please check your internet connection and/or contact support."
        }
        Snack.showError("Purchase Error. $err")
        // Only a BillingException supplies its own trackError; every other failure is tracked as
        // "unknown error", together with the model's purchasingItem.
        val error = if (t is BillingException) t.trackError else "unknown error"
        Track.purchaseEvent(Event.BankrollPurchaseError, model.purchasingItem, null, error)
    }

    inner class SubscriptionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_subscription_item, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as SubscriptionItemView).update(item, Session.user.bestBestFreeTrialEligible)

            // An item with null skuDetails ignores taps without any message.
            holder.itemView.setDoubleClickListener(View.OnClickListener {
                // Items without SKU details cannot be bought.
                if (item.skuDetails != null) {
                    AppDialog.showWait(it.context)
                    // The observer removes itself on the first result, so one tap handles one
                    // purchase outcome.
                    model.purchaseObservable.observe(viewLifecycleOwner) { result ->
                        model.purchaseObservable.removeObservers(viewLifecycleOwner)
                        // isSuccess leads to onPurchaseSuccessful; any failure passes its
                        // exception, which may be null, to onPurchaseFailed.
                        if (result.isSuccess) onPurchaseSuccessful()
                        else onPurchaseFailed(result.exceptionOrNull())
                    }
                    // The observer is registered before the purchase starts, so its result has a
                    // listener waiting.
                    model.initiatePurchase(item, requireActivity())
                }
            })
        }

        override fun getItemCount(): Int = items.size
    }
}
