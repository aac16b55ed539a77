package com.renvanix.api.response

import com.renvanix.model.bankroll.PurchaseItem

class PurchaseItemsResponse(val sale: Sale? = null,
                            val items: List<PurchaseItem> = emptyList(),
                            categories: Map<PurchaseCategory, PurchaseCategoryItem> = emptyMap()) {

    /**
     * Filters on every access, so order follows items. The result is empty when nothing matches.
     */
    private fun itemsFor(category: PurchaseCategory) : List<PurchaseItem> {
        return items.filter { it.category == category }
    }

    val bankrollItems:List<PurchaseItem>
        get() = itemsFor(PurchaseCategory.bankroll)

    /**
     * User-tracking items are the correlatedPicks category.
     */
    val userTrackingItems:List<PurchaseItem>
        get() = itemsFor(PurchaseCategory.correlatedPicks)
}
