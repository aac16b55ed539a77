// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
// Here, billing-ktx's suspending querySkuDetails (the registry serves billing-ktx only from 7.x), over
// the stand-in's querySkuDetailsAsync.
package com.android.billingclient.api

import kotlinx.coroutines.CompletableDeferred

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult {
    val deferred = CompletableDeferred<SkuDetailsResult>()
    querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
        deferred.complete(SkuDetailsResult(billingResult, skuDetailsList))
    }
    return deferred.await()
}
