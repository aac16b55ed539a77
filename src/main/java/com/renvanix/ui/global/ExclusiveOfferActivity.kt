/*
 * Shows the exclusive-offer screen inside the base toolbar activity, which inflates the layout
 * named by contentResource; open launches it from any Context, and onCreate sets the toolbar title
 * after the base setup.
 */
package com.renvanix.ui.global

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.renvanix.R
import com.renvanix.ui.activities.BaseToolbarActivity

class ExclusiveOfferActivity : BaseToolbarActivity() {

	companion object {
		fun open(context: Context) {
			val intent = Intent(context, ExclusiveOfferActivity::class.java)
			context.startActivity(intent)
		}
	}

	override val contentResource: Int = R.layout.activity_exclusive_offer

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		toolbar.setTitle(R.string.exclusiveoffer_lbl)
	}
}
