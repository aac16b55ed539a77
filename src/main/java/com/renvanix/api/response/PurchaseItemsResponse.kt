/*
 * Carries an optional sale and purchase items, with per-category item subsets, plus Sale
 * extensions deriving expiry. hasExpired compares end_date with now, expiresSeconds uses it to
 * give remaining seconds, and expiresDisplay formats them.
 */
package com.renvanix.api.response

import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.extensions.toDaysOrHoursOrMinutes
import org.joda.time.DateTime
import org.joda.time.Seconds

class PurchaseItemsResponse(val sale: Sale? = null,
                            val items: List<PurchaseItem> = emptyList(),
                            categories: Map<PurchaseCategory, PurchaseCategoryItem> = emptyMap()) {

    /**
     * Recomputed on every access of the properties below, matching by enum value.
     */
    private fun itemsFor(category: PurchaseCategory) : List<PurchaseItem> {
        return items.filter { it.category == category }
    }

    val bankrollItems:List<PurchaseItem>
        get() = itemsFor(PurchaseCategory.bankroll)

    val userTrackingItems:List<PurchaseItem>
        get() = itemsFor(PurchaseCategory.correlatedPicks)
}

val Sale.hasExpired: Boolean
    get() {
        return end_date?.let { DateTime.now().isAfter(it) } ?: false
    }

val Sale.expiresSeconds: Long?
    get() {

        // A missing end date or an expired sale both give null, so expiresDisplay returns an empty
        // string.
        if (end_date == null) return null

        return if (hasExpired) {
            null
        } else {
            Seconds.secondsBetween(DateTime.now(), end_date).seconds.toLong()
        }
    }

val Sale.expiresDisplay: String
    get() {

        val seconds = expiresSeconds

        return seconds?.toDaysOrHoursOrMinutes ?: ""
    }
