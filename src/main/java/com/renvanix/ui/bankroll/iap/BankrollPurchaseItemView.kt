/*
 * Fills a compact store row from a purchase item, or switches it to a free earn-bankroll offer
 * with a green button; unlike the highlighted card it runs no timers.
 */
package com.renvanix.ui.bankroll.iap

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.api.response.PurchaseCategory
import com.renvanix.extensions.decimal0
import com.renvanix.extensions.showOnlyDollarsIfNoCents
import com.renvanix.model.bankroll.PurchaseItem

class BankrollPurchaseItemView : LinearLayout {
	/**
	 * Granted bankroll without decimals, or empty when the item grants none.
	 */
	var animateText = ""

	constructor (context: Context): super(context)
	constructor (context: Context, attrs: AttributeSet) : super(context, attrs)
	constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

	fun update(item: PurchaseItem) {
		animateText = item.grantedBankroll?.decimal0 ?: ""
		findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = item.title
		// Shows "???" until store SKU details with a price are present.
		findViewById<AppCompatTextView>(R.id.buttonView)!!.text = item.skuDetails?.price?.showOnlyDollarsIfNoCents ?: "???"
		// Only non-bankroll categories swap the icon; bankroll items keep whatever icon the view
		// already shows.
		if (item.category != PurchaseCategory.bankroll) findViewById<AppCompatImageView>(R.id.iconView)!!.setImageResource(R.drawable.icon_purchase_plus)
	}

	fun updateTapJoy() {
		findViewById<AppCompatTextView>(R.id.buttonView)!!.text = "FREE"
		findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = "Earn up to $50k Bankroll"
		// Only the background changes; the icon and animateText keep their previous values.
		findViewById<AppCompatTextView>(R.id.buttonView)!!.setBackgroundResource(R.drawable.button_green_circular)
	}

}
