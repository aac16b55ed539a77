package com.renvanix.model.bankroll

import com.android.billingclient.api.SkuDetails
import com.renvanix.api.response.PurchaseCategory
import com.renvanix.ui.store.StoreActivity
import org.joda.time.DateTime

data class PurchaseItem (
    val sku: String,
    val grantedBankroll: Int? = null,
    val advertisedBankroll: Int? = null,
    val title: String? = null,
    val description: String? = null,
    val saleDescription: String? = null,
    val buttonText: String? = null,
    val buttonTextFreeTrial: String? = null,
    val modalTitle: String? = null,
    val modalDescription: String? = null,
    val highlight: Boolean = false,
    val sale: Boolean = false,
    val modal: Boolean = false,
    val discountPercent: Float? = null,
    val expires: DateTime? = null,
    val previousAmount: Double? = null,
    val category: PurchaseCategory = PurchaseCategory.bankroll
    ): StoreActivity.Item {
    /**
     * Body vars stay out of equals, hashCode and copy, so a copied item loses its SkuDetails and
     * purchase flag.
     */
    var skuDetails: SkuDetails? = null
    var modalPurchased = false

}
