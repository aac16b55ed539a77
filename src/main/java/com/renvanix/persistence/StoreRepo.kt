/*
 * Holds app-wide store state in a singleton and refreshes it from the backend catalog and the Play
 * Billing client on IO coroutines. fetchInAppPurchases reads the item list from ApiClient and
 * splits its SKUs into subscription and in-app groups. It queries Billing details for each group,
 * attaches the matching detail to each unexpired item, and posts lists filtered by category to the
 * LiveData fields. fetchSales and fetchPurchases each post one Result, and clear resets the four
 * catalog streams to empty successes. The skuDetails cache and the dayPass and subscriptionSkus
 * fields are shared across calls and written from background threads.
 */
package com.renvanix.persistence

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import com.renvanix.api.ApiClient
import com.renvanix.api.response.PurchaseCategory
import com.renvanix.api.response.PurchaseItemsResponse
import com.renvanix.api.response.Sale
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.model.bankroll.hasExpired
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

object StoreRepo {
    /**
     * Details from every fetch are added here and are never removed, not even by clear, so a later
     * fetch can still match SKUs that Play returned earlier.
     */
    private var skuDetails: MutableSet<SkuDetails> = mutableSetOf()
    var dayPass: PurchaseItem? = null
    var subscriptionSkus: List<String> = listOf()

    /**
     * Every write to these streams uses postValue, because each write happens on an IO coroutine
     * rather than the main thread.
     */
    val subscriptions: MutableLiveData<Result<PurchaseItemsResponse>> by lazy {
        MutableLiveData()
    }
    val sales: MutableLiveData<Result<Sale?>> by lazy {
        MutableLiveData()
    }

    val bankrollItems: MutableLiveData<Result<List<PurchaseItem>>> by lazy {
        MutableLiveData()
    }

    /** Bankroll items posted without the Result wrapper */
    val bankrollItemsHack: MutableLiveData<List<PurchaseItem>> by lazy {
        MutableLiveData()
    }

    val correlatedPickItems: MutableLiveData<Result<List<PurchaseItem>>> by lazy {
        MutableLiveData()
    }

    val purchases: MutableLiveData<Result<List<Purchase>>> by lazy {
        MutableLiveData()
    }

    fun clear() {
        // Resets to empty success values, so observers get no items rather than an error; sales
        // and purchases keep their last values.
        subscriptions.postValue(Result.success(PurchaseItemsResponse(null, listOf())))
        bankrollItems.postValue(Result.success(listOf()))
        bankrollItemsHack.postValue(listOf())
        correlatedPickItems.postValue(Result.success(listOf()))
    }

    fun fetchSales() {
        Timber.d("fetchSales")
        CoroutineScope(Dispatchers.IO).launch {
            // Waits three seconds before the request, so observers receive no sales value for at
            // least that long after the call.
            delay(3 * 1000L)
            try {
                val remotePurchaseItems = ApiClient.purchaseItems()
                // A missing body or a body without a sale still posts a success that carries null.
                sales.postValue(Result.success(remotePurchaseItems.body()?.sale))
            } catch (error: Throwable) {
                sales.postValue(Result.failure(error))
            }
        }
    }

    fun fetchInAppPurchases(billingClient: BillingClient) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val remotePurchaseItems = ApiClient.purchaseItems()
                val availableItems = remotePurchaseItems.body()?.items ?: listOf()
                Timber.d("items $availableItems")

                val skuItems = availableItems.toMutableList()

                // Only bestBetSubscriptions items are queried as subscriptions; everything else,
                // including the day pass, falls into the in-app list built below.
                val subscriptionItems = skuItems.filter {
                    it.category == PurchaseCategory.bestBetSubscriptions && it.category != PurchaseCategory.daypass
                }
                subscriptionSkus = subscriptionItems.map { it.sku }

                val skus =
                    skuItems.filter {
                        it.category != PurchaseCategory.bestBetSubscriptions || it.category == PurchaseCategory.daypass
                    }.map { it.sku }.toMutableList()

                Timber.d("subscriptionSkus $subscriptionSkus")
                // A null details list becomes empty, and Billing errors are only logged inside
                // queryItems, so they never reach the catch block.
                val subscriptionDetailsList = queryItems(billingClient, subscriptionSkus, BillingClient.SkuType.SUBS) ?: listOf()
                val iapDetails = queryItems(billingClient, skus, BillingClient.SkuType.INAPP) ?: listOf()
                Timber.d("iapDetails $iapDetails")

                if (subscriptionDetailsList.isNotEmpty()) skuDetails.addAll(subscriptionDetailsList)
                if (iapDetails.isNotEmpty()) skuDetails.addAll(iapDetails)

                val items = mutableListOf<PurchaseItem>()
                skuItems.forEach {
                    // An item is kept only if a cached detail has the same sku and hasExpired is
                    // false. For example, with catalog items s1 (subscription) and b1 (bankroll)
                    // and Play details only for s1, items becomes [s1] and the bankroll list
                    // posted below is empty.
                    skuDetails.find { skuDetail -> it.sku == skuDetail.sku && it.hasExpired == false }
                        ?.let { skuDetail ->
                            it.skuDetails = skuDetail
                            items.add(it)
                        }
                }

                // Overwritten on each fetch, and null when no day-pass item survived the matching
                // above.
                dayPass = items.find { it.category == PurchaseCategory.daypass }
                Timber.d("availableItems $items")
                subscriptions.postValue(
                    Result.success(
                        PurchaseItemsResponse(
                            remotePurchaseItems.body()?.sale,
                            items.filter {
                                it.category == PurchaseCategory.bestBetSubscriptions || it.category == PurchaseCategory.daypass
                            })
                    )
                )
                bankrollItems.postValue(Result.success(items.filter { it.category == PurchaseCategory.bankroll }))
                bankrollItemsHack.postValue(items.filter { it.category == PurchaseCategory.bankroll })
                correlatedPickItems.postValue(Result.success(items.filter { it.category == PurchaseCategory.correlatedPicks }))
            } catch (error: Throwable) {
                // bankrollItemsHack has no failure form, so on error it keeps the last list it was
                // given.
                subscriptions.postValue(Result.failure(error))
                bankrollItems.postValue(Result.failure(error))
                correlatedPickItems.postValue(Result.failure(error))
            }
        }
    }

    fun fetchPurchases(billingClient: BillingClient) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Subscription purchases come first in the combined list, followed by in-app
                // purchases.
                val newPurchases = queryPurchases(billingClient, BillingClient.SkuType.SUBS).toMutableList()
                newPurchases.addAll(queryPurchases(billingClient, BillingClient.SkuType.INAPP))
                purchases.postValue(Result.success(newPurchases))
            } catch (error: Throwable) {
                purchases.postValue(Result.failure(error))
            }
        }
    }

    private suspend fun queryItems(billingClient: BillingClient, skus: List<String>, @BillingClient.SkuType type: String): List<SkuDetails>? {
        Timber.i("queryItems, type: $type, skus: $skus, billingClient.isReady: ${billingClient.isReady}")
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(skus)
            .setType(type)
            .build()

        val skuDetailsResult = billingClient.querySkuDetails(skuDetailsParams)
        // An empty or null result is only logged, and the caller turns null into an empty list.
        if (skuDetailsResult.skuDetailsList == null || skuDetailsResult.skuDetailsList?.isEmpty() == true) {
            Timber.e("empty skuDetails, error=${skuDetailsResult.billingResult.responseCode}, ${skuDetailsResult.billingResult.debugMessage}")
        }
        return skuDetailsResult.skuDetailsList
    }

    private suspend fun queryPurchases(billingClient: BillingClient, @BillingClient.SkuType type: String): List<Purchase> {
        Timber.i("queryPurchases, type: $type, billingClient.isReady: ${billingClient.isReady}")
        val purchasesResult = billingClient.queryPurchases(type)
        Timber.i("queryPurchases results: purchases=${purchasesResult.purchasesList?.size}, error=${purchasesResult.billingResult.responseCode}, ${purchasesResult.billingResult.debugMessage}")
        // A null purchase list becomes empty, so fetchPurchases posts a success even when the
        // Billing response code reports an error.
        return purchasesResult.purchasesList ?: listOf()
    }

}
