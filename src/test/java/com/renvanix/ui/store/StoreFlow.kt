package com.renvanix.ui.store

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.renvanix.AppHost
import com.renvanix.viewmodel.StoreViewModel

/** Play billing's part, which no Play Store here plays: the outcome of a purchase flow, handed to the app. */
object StoreFlow {
    /**
     * A finished purchase of [sku] with [token], delivered as Play billing delivers it: to the
     * PurchasesUpdatedListener the screen's BillingClient was built with (its StoreViewModel).
     */
    fun deliverPurchase(screen: Activity, sku: String, token: String) {
        val json = """{"orderId":"GPA.$token","packageName":"com.renvanix","productId":"$sku","purchaseTime":${System.currentTimeMillis()},""" +
            """"purchaseState":0,"purchaseToken":"$token","acknowledged":false}"""
        val listener: PurchasesUpdatedListener = ViewModelProvider(screen as ComponentActivity).get(StoreViewModel::class.java)
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), mutableListOf(Purchase(json, "")))
        AppHost.settle(screen)
    }
}
