/*
 * Wraps a failed Play Billing result as a throwable and derives two texts from its response code:
 * a fixed text for tracking and an optional message for the user. Both are computed once, at
 * construction, from result.responseCode. Codes not listed fall through to an "unknown" text in
 * each.
 */
package com.renvanix.viewmodel

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult

/**
 * The message goes to Exception, and result stays available so callers can read the full
 * BillingResult beyond the derived texts.
 */
class BillingException(val result: BillingResult, message: String? = null) : Exception(message) {
    /**
     * For example, USER_CANCELED gives "user canceled"; a code missing from this list gives
     * "unknown".
     */
    val trackError: String = when (result.responseCode) {
        BillingResponseCode.USER_CANCELED -> "user canceled"
        BillingResponseCode.SERVICE_UNAVAILABLE -> "network connection is down"
        BillingResponseCode.BILLING_UNAVAILABLE -> "billing API version is not supported for the type requested"
        BillingResponseCode.ITEM_UNAVAILABLE -> "requested product is not available for purchase"
        BillingResponseCode.ITEM_ALREADY_OWNED -> "failure to purchase since item is already owned"
        BillingResponseCode.DEVELOPER_ERROR -> "developer error"
        BillingResponseCode.ERROR -> "fatal error during the Google API action"
        BillingResponseCode.ITEM_NOT_OWNED -> "failure to consume since item is not owned"
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Requested feature is not supported by Play Store on the current device."
        BillingResponseCode.SERVICE_DISCONNECTED -> "Play Store service is not connected now - potentially transient state."
        BillingResponseCode.SERVICE_TIMEOUT -> "The request has reached the maximum timeout before Google Play responds."
        else -> "unknown"
    }

    /**
     * Null only for USER_CANCELED, so readers must handle null. Every other code, unlisted ones
     * included, gets a text starting with "Item purchase error:".
     */
    val displayError: String? = when (result.responseCode) {
        BillingResponseCode.USER_CANCELED -> null
        // Unlike the tracking text, this code is shown to the user as a hint to check the internet
        // connection.
        BillingResponseCode.SERVICE_UNAVAILABLE -> "Item purchase error: Check your internet connection"
        BillingResponseCode.BILLING_UNAVAILABLE -> "Item purchase error: billing API version is not supported for the type requested"
        BillingResponseCode.ITEM_UNAVAILABLE -> "Item purchase error: requested product is not available for purchase"
        BillingResponseCode.ITEM_ALREADY_OWNED -> "Item purchase error: failure to purchase since item is already owned"
        BillingResponseCode.DEVELOPER_ERROR -> "Item purchase error: developer error"
        BillingResponseCode.ERROR -> "Item purchase error: fatal error during the Google API action"
        BillingResponseCode.ITEM_NOT_OWNED -> "Item purchase error: failure to consume since item is not owned"
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Item purchase error: Requested feature is not supported by Play Store on the current device."
        BillingResponseCode.SERVICE_DISCONNECTED -> "Item purchase error: Play Store service is not connected."
        BillingResponseCode.SERVICE_TIMEOUT -> "Item purchase error: The request has reached the maximum timeout before Google Play responds."
        else -> "Item purchase error: unknown error"
    }
}
