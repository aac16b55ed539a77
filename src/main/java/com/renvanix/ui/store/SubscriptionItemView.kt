/*
 * One subscription offer row, filled by update from the item's parsed text fields. The sale line
 * is shown only for sale items. The button shows free-trial text only when the caller passes
 * freeTrial and the item has non-blank free-trial text.
 */
package com.renvanix.ui.store

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.model.bankroll.buttonFreeTrialParsed
import com.renvanix.model.bankroll.buttonParsed
import com.renvanix.model.bankroll.descriptionParsed
import com.renvanix.model.bankroll.saleDescriptionParsed
import com.renvanix.model.bankroll.titleParsed

/**
 * Row for one subscription offer: title, description, sale text and the buy button.
 */
class SubscriptionItemView : LinearLayout {

    constructor (context: Context) : super(context)
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * With [freeTrial] set, an item that has free-trial button text shows it instead of its
     * normal button text.
     */
    fun update(item: PurchaseItem, freeTrial: Boolean) {
        findViewById<AppCompatTextView>(R.id.titleView)!!.text = item.titleParsed
        findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = item.descriptionParsed

        findViewById<AppCompatTextView>(R.id.saleView)!!.apply {
            // The sale text is set even when the view is hidden, so a sale item shows the current
            // text.
            visibility = if (item.sale) View.VISIBLE else View.GONE
            text = item.saleDescriptionParsed
        }

        // For example, freeTrial true with buttonTextFreeTrial blank shows buttonParsed. freeTrial
        // false always shows buttonParsed.
        findViewById<AppCompatTextView>(R.id.buttonView)!!.text =
            if (freeTrial && !item.buttonTextFreeTrial.isNullOrBlank()) item.buttonFreeTrialParsed else item.buttonParsed
    }
}
