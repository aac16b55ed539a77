/*
 * Shows the bankroll store as a list that mixes purchasable packs with free rows: a drip
 * collection, a rewarded AdMob video and a Tapjoy offer. Both ViewModels come from the activity;
 * bankroll-item and user updates each trigger purchaseItemsUpdated, which rebuilds the shared
 * items list that the inner adapter reads. Tapping a pack calls StoreViewModel.initiatePurchase,
 * and purchaseObservable hands the result to onPurchaseSuccessful or onPurchaseFailed. The
 * positions of the AdMob and Tapjoy rows are computed during each rebuild, and later edits to
 * items by removeDrip or hideTapJoy depend on them.
 */
package com.renvanix.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.response.UserResponse
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.global.CrashLog
import com.renvanix.model.Session
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.UserRepo
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.bankroll.iap.BankrollPurchaseItemHighlightView
import com.renvanix.ui.bankroll.iap.BankrollPurchaseItemView
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.util.AdMobManager
import com.renvanix.util.ApiFailureException
import com.renvanix.util.AppDialog
import com.renvanix.util.Measure
import com.renvanix.util.Snack
import com.renvanix.util.TapJoyManager
import com.renvanix.util.Utils
import com.renvanix.viewmodel.BillingException
import com.renvanix.viewmodel.StoreViewModel
import com.renvanix.viewmodel.UserViewModel
import com.tapjoy.Tapjoy
import kotlinx.android.synthetic.main.fragment_store_bankroll_new.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import timber.log.Timber

class BankrollStoreFragment : BaseFragment() {

    companion object {
        fun newInstance(): BankrollStoreFragment {
            return BankrollStoreFragment()
        }
    }

    private val layoutResourceId: Int = R.layout.fragment_store_bankroll_new

    private var purchaseMade: Boolean = false
    /**
     * Set by removeDrip; once true, later rebuilds of this fragment's list leave out the drip row.
     */
    private var collected: Boolean = false
    /**
     * Rows the adapter renders, either PurchaseItem packs or the free row types, in display order.
     */
    private var items: MutableList<StoreActivity.Item> = mutableListOf()

    /**
     * Indices of the AdMob and Tapjoy rows in items, recomputed on every rebuild; hideTapJoy
     * removes the row at tapjoyPosition.
     */
    private var adPosition: Int = 0
    private var tapjoyPosition: Int = 0

    /**
     * Holds the view of the last row tapped for a purchase, drip or ad.
     */
    internal var purchaseItemClicked: View? = null

    internal lateinit var model: StoreViewModel
    private lateinit var userModel: UserViewModel

    /**
     * Last non-empty pack list from the model; empty emissions do not clear it, so the previous
     * rows stay.
     */
    private var bankrollItems = listOf<PurchaseItem>()

    override fun getLayoutResourceId(): Int = layoutResourceId

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so these ViewModel instances are shared with anything else using
        // the same activity's provider.
        model = ViewModelProvider(requireActivity()).get(StoreViewModel::class.java)
        userModel = ViewModelProvider(requireActivity()).get(UserViewModel::class.java)

        // Drip visibility reads Session.user.bankroll.hideDrip, so each successful user update
        // rebuilds the list.
        userModel.appUserObserver.observe(viewLifecycleOwner, { onUserUpdated(it) })

        requireView().list.layoutManager = LinearLayoutManager(view.context)
        requireView().list.addItemDecoration(BottomBorderDecoration(R.color.border_light, Measure.densityInt(1)))
        requireView().list.adapter = BankrollPurchaseAdapter()

        model.bankrollItems.observe(viewLifecycleOwner, {
            // A failed Result becomes an empty list, which is ignored like an empty success.
            val list = it.getOrNull() ?: emptyList()
            if (list.isNotEmpty()) {
                bankrollItems = list.toList()
                purchaseItemsUpdated()
            }
        })

        // The placement callback may call hideTapJoy, which edits items and notifies the adapter.
        initTapJoyPlacement()

        initTapJoyUI()

        setOnClicks()

        setupAdmob()
    }

    private fun setupAdmob() {
        requireView().admob.findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = "Rewarded video"
        requireView().admob.findViewById<AppCompatTextView>(R.id.buttonView)!!.text = "Free"

        // Loads the ad up front so the later click can call showAd.
        context?.let {
            AdMobManager.loadAd(it, "store", event = Event.BankrollVideoClick, leagueName = "")
        }
        requireView().admob.setOnClickListener {
            activity?.let {
                AdMobManager.showAd(it, "store", Event.BankrollVideoClick, "")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Ties Tapjoy's session tracking to this fragment's start and stop.
        Tapjoy.onActivityStart(activity)
    }

    override fun onStop() {
        Tapjoy.onActivityStop(activity)
        super.onStop()
    }

    private fun initTapJoyPlacement() {
        // The callback gets a flag for whether the placement is available; it is posted to the UI
        // thread before touching views, and false hides the Tapjoy row.
        TapJoyManager.initTapJoyPlacement {
            Timber.d("initTapJoyPlacement $it")
            Utils.runOnUiThread(activity) {
                if (!it) {
                    hideTapJoy()
                }
            }
        }
    }

    private fun initTapJoyUI() {
        requireView().tapjoy.findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = getString(R.string.reward_bankroll)
        requireView().tapjoy.findViewById<AppCompatTextView>(R.id.buttonView)!!.text = "Free"
        requireView().tapjoy.findViewById<AppCompatTextView>(R.id.buttonView)!!.setBackgroundResource(R.drawable.button_green_circular)

        requireView().tapjoyShimmer.findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = "Loading Rewards..."
        requireView().tapjoyShimmer.findViewById<AppCompatTextView>(R.id.buttonView)!!.text = "Free"
        requireView().tapjoyShimmer.findViewById<AppCompatTextView>(R.id.buttonView)!!.setBackgroundResource(R.drawable.button_green_circular)

        requireView().tapjoy.setOnClickListener {
            context?.let {
                TapJoyManager.showContent(it, "store")
            }
        }
    }

    private fun setOnClicks() {
        requireView().tv_footer.setOnClickListener {
            context?.let {
                InfoActivity.open(it, InfoTab.Bankroll)
            } ?: Timber.d("context is null")
        }
    }

    /**
     * Shared by paid purchases and drip collection: animates the toolbar by the granted amount,
     * marks the modal pack as bought so rebuilds skip it, and refreshes the user and the purchase
     * list from the server.
     */
    fun onPurchaseSuccessful(bankroll: Int) {
        (activity as? BaseToolbarActivity)?.toolbar?.animateBankrollIncrease(bankroll)

        // purchaseItemsUpdated skips modal packs whose modalPurchased is true.
        model.purchasingItem?.modalPurchased = true

        UserRepo.fetchAppUser()
        model.fetchInAppPurchases()
        requireView().list?.adapter?.notifyDataSetChanged()
        purchaseMade = true

        AppDialog.dismiss()
    }

    /**
     * The user message uses BillingException.displayError, ApiFailureException.message, or a
     * generic connectivity text, in that order; the tracked error only distinguishes
     * BillingException.
     */
    fun onPurchaseFailed(t: Throwable?) {
        Timber.e(t)
        if (t != null) CrashLog.record(t)
        val isBillingException = t is BillingException
        val err = when {
            isBillingException -> (t as BillingException).displayError
            t is ApiFailureException -> t.message
            else -> "Please check your internet connection and/or contact support."
        }

        Snack.showError("Purchase Error. $err")

        val error = when {
            isBillingException -> (t as BillingException).trackError
            else -> "unknown error"
        }

        Track.purchaseEvent(Event.BankrollPurchaseError, model.purchasingItem, null, error)
        AppDialog.dismiss()
    }

    /**
     * Failed user results are ignored; the rows stay as they were.
     */
    private fun onUserUpdated(result: Result<UserResponse>) {
        result.getOrNull()?.let {
            purchaseItemsUpdated()
        }
    }

    private fun purchaseItemsUpdated() {
        // Nothing is drawn until the model has sent packs.
        if (bankrollItems.isEmpty()) return

        val items: MutableList<StoreActivity.Item> = mutableListOf()
        // Starts true when the user hides the drip, which keeps the drip row from being added.
        var collection = Session.user.bankroll.hideDrip
        var highlighted = false
        var dripAdded = false

        adPosition = 0

        bankrollItems.forEach {
            // Modal packs are skipped when already bought or when AppCache reports their modal as
            // not shown for that sku; the empty branch is the skip.
            if (it.modal && (it.modalPurchased || !AppCache.bankrollModalShown(it.sku))) {
            } else {

                // The drip row goes in once, just before the first non-highlighted pack.
                if (!it.highlight && !collection && !collected) {
                    collection = true
                    dripAdded = true
                    items.add(StoreActivity.FreeItem.BankRoll())
                }

                if (it.highlight) {
                    highlighted = true
                }

                items.add(it)
            }
        }

        // The free rows go after the highlighted item and the drip row, when present
        adPosition = if (highlighted && dripAdded) {
            2
        } else if (highlighted || dripAdded) {
            1
        } else {
            0
        }

        // The Tapjoy row always sits directly after the AdMob row.
        tapjoyPosition = adPosition + 1

        // Example: packs [H(highlight), A, B] with the drip shown give [H, Drip, A, B], so
        // adPosition is 2 and the list becomes [H, Drip, AdMob, TapJoy, A, B].
        items.add(adPosition, StoreActivity.FreeItem.AdMob())
        items.add(tapjoyPosition, StoreActivity.TapJoy())

        // Swaps in the new list; the adapter reads this.items on each call.
        this.items = items
        requireView().list.adapter?.notifyDataSetChanged()
    }

    /**
     * Shows a wait dialog after a 1000 ms delay, calls the drip endpoint on the IO scope, and on a
     * non-null body returns to main to credit and drop the row; failures are only logged and
     * recorded.
     */
    fun doDripCollection(position: Int) {

        AppDialog.showWaitWithDelay(requireActivity(), 1000)

        GlobalScope.launch(ApiScope.io) {
            try {
                val body = ApiClient.collectBankrollDrip().body()
                if (body != null) {
                    withContext(ApiScope.main) {
                        // Credits maxDrip rounded to the nearest whole number, e.g. 12.6 becomes
                        // 13.
                        val bankroll = Session.user.bankroll.drip.maxDrip.roundToInt()
                        onPurchaseSuccessful(bankroll)
                        removeDrip(position)
                        requireView().list.adapter?.notifyDataSetChanged()
                    }
                }
            }
            catch (t: Throwable) {
                Timber.e(t, "drip")
                CrashLog.record(t)
            }
            finally {
                // The dialog is dismissed on the main scope whether or not the call succeeded.
                withContext(ApiScope.main) {
                    AppDialog.dismiss()
                }
            }
        }
    }

    /**
     * position is the adapter position captured when the drip row was bound.
     */
    internal fun removeDrip(position: Int) {
        items.removeAt(position)

        collected = true
    }

    private fun initEarnBankrollUI() {
        requireView().toolbarBankrollDripLayout?.visibility = View.GONE
        requireView().tapjoy?.visibility = View.VISIBLE
    }

    /**
     * Uses tapjoyPosition from the last rebuild, so it removes whichever row is at that index now.
     */
    internal fun hideTapJoy() {
        requireView().tapjoy?.visibility = View.GONE
        items.removeAt(tapjoyPosition)
        requireView().list?.adapter?.notifyDataSetChanged()
    }

    inner class BankrollPurchaseAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            // View type 1, from getItemViewType, selects the highlight layout.
            val res = if (viewType == 1) {
                R.layout.view_purchase_item_highlight
            } else {
                R.layout.view_purchase_item
            }

            val view = LayoutInflater.from(parent.context)
                    .inflate(res, parent, false)

            return object : RecyclerView.ViewHolder(view) {
                val res = res
                val parentGroup = parent
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            // Each row matches at most one of the type checks below, which bind it and set its
            // click handler.
            items[position].let { item ->
                if (item is PurchaseItem) {
                    (holder.itemView as? BankrollPurchaseItemView)?.update(item)
                    (holder.itemView as? BankrollPurchaseItemHighlightView)?.update(item)

                    holder.itemView.setDoubleClickListener(View.OnClickListener {

                        // The wait dialog is dismissed through AppDialog.dismiss in
                        // onPurchaseSuccessful or onPurchaseFailed.
                        AppDialog.showWait(it.context)

                        if (item.skuDetails != null) {
                            purchaseItemClicked = holder.itemView
                            model.apply {
                                purchaseObservable.observe(viewLifecycleOwner, {
                                    // The observer removes itself on the first emission, so each
                                    // tap handles exactly one result.
                                    purchaseObservable.removeObservers(viewLifecycleOwner)
                                    if (it.isSuccess) {
                                        // A success without a grantedBankroll credits 0 in the
                                        // toolbar animation.
                                        val bankroll = it.getOrNull()?.grantedBankroll ?: 0
                                        this@BankrollStoreFragment.onPurchaseSuccessful(bankroll)
                                    }
                                    else onPurchaseFailed(it.exceptionOrNull())
                                })
                                // Called after the observer is registered so the result is caught.
                                initiatePurchase(item, requireActivity())
                            }
                        }
                    })
                }
            }

            (items[position] as? StoreActivity.FreeItem.BankRoll)?.let {
                (holder.itemView as BankrollPurchaseItemHighlightView).updateFree()
                holder.itemView.setDoubleClickListener(View.OnClickListener {
                    // Collects only when the bound view reports freeCollection as true.
                    if ((holder.itemView as BankrollPurchaseItemHighlightView).freeCollection) {
                        purchaseItemClicked = holder.itemView
                        doDripCollection(position)
                    }
                })
            }

            (items[position] as? StoreActivity.FreeItem.AdMob)?.let {
                (holder.itemView as BankrollPurchaseItemHighlightView).updateAdMob()
                holder.itemView.setDoubleClickListener(View.OnClickListener {
                    // Plays the video only when the bound view reports adsCollection as true.
                    if ((holder.itemView as BankrollPurchaseItemHighlightView).adsCollection) {
                        purchaseItemClicked = holder.itemView
                        activity?.let { it1 -> AdMobManager.showAd(it1, "store", Event.BankrollVideoClick, "") }
                    }
                })
            }

            (items[position] as? StoreActivity.TapJoy)?.let {
                (holder.itemView as BankrollPurchaseItemView).updateTapJoy()
                holder.itemView.setDoubleClickListener(View.OnClickListener {
                    // position is the one captured at bind time and is only logged.
                    Timber.d("tapjoyPosition 1: $position")
                    activity?.let {
                        TapJoyManager.showContent(it, "store")
                    }
                })
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Free rows and highlighted packs return 1 so they inflate the highlight layout that the
         * bind casts expect; everything else returns 0.
         */
        override fun getItemViewType(position: Int): Int =
            if (items[position] is StoreActivity.FreeItem || (items[position] as? PurchaseItem)?.highlight == true) 1 else 0
    }
}
