/*
 * Describes a store offer and derives its display text. Once skuDetails is assigned, the private
 * parse helper fills {TOKEN} placeholders from it; before that, each token becomes empty.
 * SkuDetails extensions turn ISO 8601 period codes such as P1M into words. PurchaseItem extensions
 * add expiry countdowns, percentage text and struck-through spans.
 */
package com.renvanix.model.bankroll

import com.android.billingclient.api.SkuDetails
import com.renvanix.api.response.PurchaseCategory
import com.renvanix.ui.store.StoreActivity
import org.joda.time.DateTime
import android.text.Spannable
import android.text.SpannableString
import androidx.core.text.HtmlCompat
import com.renvanix.R
import com.renvanix.extensions.decimal0
import com.renvanix.extensions.toDaysHoursMinutesSeconds
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanSize
import java.text.NumberFormat
import java.util.Locale
import org.joda.time.Seconds
import timber.log.Timber

/**
 * Only constructor properties take part in the generated equals, hashCode and copy.
 */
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
     * Set after construction; copy() resets it to null, so parse then yields empty tokens.
     */
    var skuDetails: SkuDetails? = null
    var modalPurchased = false

}

// Replaces the {PLACEHOLDER} tokens in the text with values taken from the SKU details.
private fun PurchaseItem.parse(string: String): String {
    Timber.d("skuDetails?.monthlyPrice ${skuDetails}?.monthlyPrice")
    // Matching ignores case; {PERIOD} never hits {PERIOD_ADVERB} because the brace must follow
    // directly.
    return string
        .replace(
            "{FULL_PRICE}",
            skuDetails?.originalPrice
                ?: "",
            true
        )
        .replace(
            "{PERIOD}",
            skuDetails?.period
                ?: "",
            true
        )
        .replace(
            "{PERIOD_ADVERB}",
            skuDetails?.periodAdverb
                ?: "",
            true
        )
        .replace(
            "{FREE_TRIAL_PERIOD}",
            skuDetails?.freeTrial?.uppercase(Locale.getDefault())
                ?: "",
            true
        )
        .replace(
            "{MONTHLY_PRICE}",
            skuDetails?.monthlyPrice
                ?: "",
            true
        )
}

/**
 * Turns the ISO 8601 trial duration into words, e.g. P2W gives 2 weeks; other codes pass through
 * unchanged.
 */
val SkuDetails.freeTrial: String
    get() {
        return when (freeTrialPeriod) {
            "P2W" -> "2 weeks"
            "P1W" -> "1 week"
            "P3W" -> "3 weeks"
            "P1M" -> "1 month"
            else -> freeTrialPeriod
        }
    }

/**
 * Quarterly plans spread the price over three months; unlisted periods yield the original price
 * text.
 */
val SkuDetails.monthlyPrice: String
    get() {
        return when (subscriptionPeriod) {
            "P1Y" -> "year"
            "P6M" -> "6 months"
            "P3M" -> {
                // priceAmountMicros is in millionths of the currency unit, so 29,970,000 micros /
                // 3,000,000 gives 9.99 per month.
                val monthly = priceAmountMicros / 3000000f
                return NumberFormat.getCurrencyInstance().format(monthly)
            }
            else -> originalPrice
        }
    }

/**
 * Noun form of the subscription period; unmatched codes come back as the raw ISO string.
 */
val SkuDetails.period: String
    get() {
        return when (subscriptionPeriod) {
            "P1M" -> "month"
            "P1Y" -> "year"
            "P6M" -> "6 months"
            "P1W" -> "week"
            "P2W" -> "2 weeks"
            "P3M" -> "quarter"
            else -> subscriptionPeriod
        }
    }

/**
 * Adverb form of the same codes, e.g. P3M gives quarterly; unmatched codes return the raw period
 * string.
 */
val SkuDetails.periodAdverb: String
    get() {
        return when (subscriptionPeriod) {
            "P1M" -> "monthly"
            "P1Y" -> "annually"
            "P6M" -> "every 6 months"
            "P1W" -> "weekly"
            "P2W" -> "every 2 weeks"
            "P3M" -> "quarterly"
            else -> subscriptionPeriod
        }
    }

val PurchaseItem.titleParsed: String
    get() {
        return parse(title ?: "")
    }

val PurchaseItem.descriptionParsed: String
    get() {
        return parse(description ?: "")
    }

val PurchaseItem.buttonParsed: String
    get() {
        // Only the buy button has a non-empty default, Buy Now, which still runs through parse.
        return parse(buttonText ?: "Buy Now")
    }

val PurchaseItem.buttonFreeTrialParsed: String
    get() {
        return parse(buttonTextFreeTrial ?: "")
    }

val PurchaseItem.saleDescriptionParsed: String
    get() {
        // Spaces become line breaks after parsing, so substituted values like 2 weeks split across
        // lines too.
        return parse(saleDescription ?: "").replace(" ", "\n")
    }

val PurchaseItem.hasExpired: Boolean
    get() {
        expires?.let {
            return DateTime.now().isAfter(it)
        }
        return false
    }


/**
 * Null both without an expiry and once it has passed, so neither case shows a countdown.
 */
val PurchaseItem.expiresSeconds: Long?
    get() {
        expires?.let {
            if (hasExpired) {
                return null
            } else {
                return Seconds.secondsBetween(DateTime.now(), it).seconds.toLong()
            }
        }
        return null
    }

val PurchaseItem.expiresDisplay: String
    get() {
        expiresSeconds?.let {
            return it.toDaysHoursMinutesSeconds
        }
        return ""
    }

val PurchaseItem.discountDisplay: String
    get() {
        discountPercent?.let {
            // discountPercent is a fraction: 0.25 times 100 gives 25, formatted by decimal0 with a
            // percent sign appended.
            return "${(it * 100).decimal0}%"
        }
        return ""
    }

/**
 * A positive advertised amount is struck through and grayed before the granted amount; otherwise
 * only the granted amount shows.
 */
val PurchaseItem.amountDisplay: CharSequence
    get() {
        advertisedBankroll?.let { bankroll ->
            if (bankroll > 0) {
                val bankrollDisplay = bankroll.decimal0
                val grantedBankorllDisplay = grantedBankroll?.decimal0
                val textBankroll =
                    HtmlCompat.fromHtml(
                        "<strike>$bankrollDisplay</strike> $grantedBankorllDisplay",
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                val spannable = SpannableString(textBankroll)
                // After HTML parsing the struck text starts the string, so advertised 500 with
                // granted 750 reads 500 750 and colors indices 0 to 3.
                spannable.spanColor(R.color.text_gray, 0, bankrollDisplay.length)
                return spannable
            } else {
                return grantedBankroll?.decimal0 ?: ""
            }
        }
        return grantedBankroll?.decimal0 ?: ""
    }

/**
 * Like amountDisplay, but strikes a previous price before the parsed description.
 */
val PurchaseItem.saleAmountDisplay: CharSequence
    get() {
        previousAmount?.let { previousAmount ->
            if (previousAmount > 0) {
                // The first $ is a literal dollar sign, the second starts the template: 4.99
                // yields $4.99.
                val bankroll = "$$previousAmount"
                val textBankroll =
                    HtmlCompat.fromHtml(
                        "<strike>$bankroll</strike> $descriptionParsed",
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                val spannable: Spannable = SpannableString(textBankroll)
                // Color and the 0.85 size cover only the price prefix, leaving the description
                // unchanged.
                spannable.spanColor(R.color.medium_gray, 0, bankroll.length)
                spannable.spanSize(0.85f, 0, bankroll.length)
                return spannable
            } else {
                // A non-positive previous amount falls back to the plain parsed description.
                return descriptionParsed
            }
        }
        return descriptionParsed
    }
