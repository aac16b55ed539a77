/*
 * initializeBillingClient must run first, because it creates the one client that the fetches, the
 * purchase flow and the consume and acknowledge steps all read; onCleared closes it. A purchase
 * goes from initiatePurchase through the Play sheet to onPurchasesUpdated and then
 * verifyPurchases, whose outcome is posted to purchaseObservable, while connection state goes to
 * billingClientConnection. The catalogue, the sales and the owned purchases are StoreRepo's
 * LiveData, only passed through here.
 */
package com.renvanix.viewmodel

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.response.PurchaseItemsResponse
import com.renvanix.api.response.Sale
import com.renvanix.extensions.apiScope
import com.renvanix.extensions.serverError
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.persistence.StoreRepo
import com.renvanix.util.ApiFailureException
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Google Play billing for the store screens: connects the BillingClient, loads the purchase
 * items through StoreRepo, runs the purchase flow and has every purchase verified by the server
 * before it is reported as successful.
 */
class StoreViewModel : ViewModel(), PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Null until initializeBillingClient runs and again after onCleared; every use reads it into a
     * local first.
     */
    private var billingClient: BillingClient? = null

    /**
     * Where the store was opened from, sent with the purchase analytics events.
     */
    private var location: String = "Store"

    /**
     * The response code once the billing client is connected, or a BillingException when the
     * connection fails or is lost.
     */
    val billingClientConnection: MutableLiveData<Result<Int>> by lazy {
        MutableLiveData<Result<Int>>()
    }

    /**
     * The outcome of the latest purchase or purchase verification: the purchased item (null when
     * a restored purchase matches no loaded item) or the error.
     */
    val purchaseObservable: MutableLiveData<Result<PurchaseItem?>> by lazy {
        // Declared as MutableLiveData but built as NewValuesLiveData, so an observer sees only
        // outcomes posted after it subscribes.
        NewValuesLiveData<Result<PurchaseItem?>>()
    }

    /**
     * The item of the purchase flow started last.
     */
    var purchasingItem: PurchaseItem? = null
        private set

    /**
     * The store data is read straight from StoreRepo, so every instance of this model sees the
     * same values.
     */
    val subscriptions: LiveData<Result<PurchaseItemsResponse>>
        get() = StoreRepo.subscriptions

    val bankrollItems: LiveData<Result<List<PurchaseItem>>>
        get() = StoreRepo.bankrollItems

    val sales: LiveData<Result<Sale?>>
        get() = StoreRepo.sales

    fun getPurchases(): LiveData<Result<List<Purchase>>> = StoreRepo.purchases

    /**
     * Builds and connects the billing client; the result arrives through billingClientConnection.
     * A client that is already connected or connecting is kept, so the screens sharing this model
     * can all call it.
     */
    fun initializeBillingClient(builder: BillingClient.Builder, location: String = "Store") {
        // location is replaced even when an existing client is kept, so events carry the screen
        // that opened the store last.
        this.location = location
        val client = billingClient
        // Only a CLOSED client, the state endConnection leaves, is replaced by a new one.
        if (client != null && client.connectionState != BillingClient.ConnectionState.CLOSED) {
            return
        }
        // Purchase updates come back to onPurchasesUpdated through this listener; the library
        // requires enablePendingPurchases before build.
        billingClient = builder
            .setListener(this)
            .enablePendingPurchases()
            .build()
            .also { it.startConnection(this) }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Timber.d("onBillingSetupFinished ${billingResult.responseCode} ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // postValue lets the library call back off the main thread; values posted before the
            // main thread runs are merged into the last one.
            billingClientConnection.postValue(Result.success(billingResult.responseCode))
        } else {
            billingClientConnection.postValue(Result.failure(BillingException(billingResult, billingResult.debugMessage)))
        }
    }

    override fun onBillingServiceDisconnected() {
        Timber.w("onBillingServiceDisconnected")
        val result = BillingResult.newBuilder()
            .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
            .build()
        // A lost connection is reported as a SERVICE_DISCONNECTED failure; nothing here
        // reconnects.
        billingClientConnection.postValue(Result.failure(BillingException(result)))
    }

    fun fetchInAppPurchases() {
        val client = billingClient
        // Without a client the fetch is skipped with a log line, and the repository's LiveData
        // keep their old values.
        if (client == null) {
            Timber.w("fetchInAppPurchases: billing client not initialized")
            return
        }
        StoreRepo.fetchInAppPurchases(client)
    }

    fun fetchPurchases() {
        val client = billingClient
        if (client == null) {
            Timber.w("fetchPurchases: billing client not initialized")
            return
        }
        StoreRepo.fetchPurchases(client)
    }

    fun fetchSales() {
        StoreRepo.fetchSales()
    }

    /**
     * Opens the Google Play purchase sheet for the item; the outcome arrives through
     * purchaseObservable.
     */
    fun initiatePurchase(item: PurchaseItem, activity: Activity) {
        // purchasingItem is set before the checks, so itemFor matches against this item even when
        // the flow never starts.
        purchasingItem = item
        val client = billingClient
        val skuDetails = item.skuDetails
        // An unready client fails without calling the library and is reported with the
        // disconnected code.
        if (client == null || !client.isReady) {
            purchaseFailed(BillingResponseCode.SERVICE_DISCONNECTED)
            return
        }
        // Building the flow needs the item's details from Play; without them the item counts as
        // unavailable.
        if (skuDetails == null) {
            purchaseFailed(BillingResponseCode.ITEM_UNAVAILABLE)
            return
        }

        Track.purchaseEvent(Event.BankrollPurchaseClick, item, null, null, location)
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        val result = client.launchBillingFlow(activity, flowParams)
        // OK only means the sheet opened; the purchase itself arrives later in onPurchasesUpdated.
        if (result.responseCode != BillingResponseCode.OK) {
            purchaseObservable.postValue(Result.failure(BillingException(result, result.debugMessage)))
        }
    }

    private fun purchaseFailed(@BillingResponseCode responseCode: Int) {
        val result = BillingResult.newBuilder().setResponseCode(responseCode).build()
        purchaseObservable.postValue(Result.failure(BillingException(result)))
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Timber.d("onPurchasesUpdated ${billingResult.responseCode} $purchases")
        // Cancellation, every other non-OK code, and an OK without purchases all go straight to
        // purchaseObservable as a failure.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            apiScope.launch { verifyPurchases(purchases) }
        } else {
            purchaseObservable.postValue(Result.failure(BillingException(billingResult, billingResult.debugMessage)))
        }
    }

    /**
     * Sends each purchase to the server for verification, then consumes it (in-app items can be
     * bought again) or acknowledges it (subscriptions). Posts the last purchased item, or the
     * first failure, to purchaseObservable.
     */
    suspend fun verifyPurchases(purchases: List<Purchase>) {
        // The starting success(null) is what gets posted when no purchase has completed yet, as
        // with a list of pending ones. For [pending, A, B] the outcome is B's item. If A fails,
        // the loop stops, B is left unverified, and A's failure is posted.
        var outcome: Result<PurchaseItem?> = Result.success(null)
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                Timber.d("verifyPurchases: purchase not completed yet ${purchase.skus}")
                continue
            }
            outcome = verifyPurchase(purchase)
            if (outcome.isFailure) break
        }
        purchaseObservable.postValue(outcome)
    }

    private suspend fun verifyPurchase(purchase: Purchase): Result<PurchaseItem?> {
        return try {
            // Only the first SKU is used; a purchase without SKUs goes on with an empty one.
            val sku = purchase.skus.firstOrNull() ?: ""
            val item = itemFor(sku)
            val isSubscription = StoreRepo.subscriptionSkus.contains(sku)
            val skuDetails = item?.skuDetails
            // The price comes from micros: 4990000 micros send 4.99. With no details the amount is
            // 0 and the currency is empty.
            val amount = (skuDetails?.priceAmountMicros ?: 0L) / 1_000_000f
            val currency = skuDetails?.priceCurrencyCode ?: ""

            val response = ApiClient.purchaseVerification(sku, purchase.purchaseToken, isSubscription, amount, currency)
            if (!response.isSuccessful) {
                // A rejected verification leaves the purchase neither consumed nor acknowledged.
                return Result.failure(ApiFailureException(response.code(), response.serverError?.message ?: "Error verifying purchase"))
            }

            // Consume and acknowledge run only after the server has accepted the purchase, and
            // their results are only logged; the success returned below does not wait for them.
            if (isSubscription) {
                acknowledge(purchase)
            } else {
                consume(purchase)
            }

            Track.purchaseEvent(Event.BankrollPurchaseSuccessful, item, purchase.orderId, null, location)
            // Dividing micros by 10000 gives hundredths of the currency unit: 4990000 micros log
            // 499.
            EventOld.logPurchase(sku, ((skuDetails?.priceAmountMicros ?: 0L) / 10_000L).toInt())
            Result.success(item)
        } catch (error: Throwable) {
            Timber.e(error, "verifyPurchase")
            Result.failure(error)
        }
    }

    private fun itemFor(sku: String): PurchaseItem? {
        // The item being bought wins. Otherwise subscriptions, bankroll items and correlated pick
        // items are searched in that order, and null comes back when none of them is loaded or
        // matches.
        purchasingItem?.takeIf { it.sku == sku }?.let { return it }
        val items = (StoreRepo.subscriptions.value?.getOrNull()?.items ?: listOf()) +
                (StoreRepo.bankrollItems.value?.getOrNull() ?: listOf()) +
                (StoreRepo.correlatedPickItems.value?.getOrNull() ?: listOf())
        return items.find { it.sku == sku }
    }

    private fun acknowledge(purchase: Purchase) {
        // Purchases already acknowledged are skipped.
        if (purchase.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient?.acknowledgePurchase(params) { result ->
            Timber.d("acknowledgePurchase ${result.responseCode} ${result.debugMessage}")
        }
    }

    private fun consume(purchase: Purchase) {
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient?.consumeAsync(params) { result, _ ->
            Timber.d("consumeAsync ${result.responseCode} ${result.debugMessage}")
        }
    }

    override fun onCleared() {
        // Dropping the reference makes later fetches log and return, and makes a later purchase
        // fail as disconnected.
        billingClient?.endConnection()
        billingClient = null
        super.onCleared()
    }

    /**
     * Hands an observer only the values set after it started observing, so a screen that observes
     * before starting a purchase never gets the outcome of an earlier one.
     */
    private class NewValuesLiveData<T> : MutableLiveData<T>() {
        /**
         * Counts the values set; postValue reaches here too, because LiveData delivers posted
         * values through setValue on the main thread.
         */
        private var valueCount = 0

        override fun setValue(value: T) {
            valueCount++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // With three values set before observe, countAtStart is 3. The replay of the current
            // value is skipped, and the fourth value is the first one delivered.
            val countAtStart = valueCount
            super.observe(owner, Observer<T> {
                if (valueCount > countAtStart) observer.onChanged(it)
            })
        }
    }
}
