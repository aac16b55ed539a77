/*
 * Wraps a single CorrelatedPick as the response's purchasedPick field.
 */
package com.renvanix.api.response

import com.renvanix.model.CorrelatedPick

class PurchaseCorrelatedPickResponse(
    val purchasedPick: CorrelatedPick
)
