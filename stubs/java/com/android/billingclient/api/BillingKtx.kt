// Stand-in for billing-ktx (com.android.billingclient:billing-ktx): the registry serves it only from
// 7.x, which does not fit billing 4.0.0. Only the suspending querySkuDetails the app calls, over the
// real async querySkuDetailsAsync of billing 4.0.0.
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
