/*
 * Shows an Onside Plus promo banner that the caller switches into one of two modes after its
 * layout is inflated, because every lookup uses !! and throws if a child is missing. Game-list
 * mode shows its section, hides the close button and opens the Onside Plus tab. Pick-list mode
 * shows its section and opens the alerts or info screens.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.global.info.InfoActivity

class OnsidePlusPromoBannerView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Neither mode hides the other mode's section, so the banner relies on that section's
     * visibility from the inflated layout.
     */
    fun updateForGameList() {
        findViewById<LinearLayout>(R.id.gameListLayout)!!.visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.bannerCloseButton)!!.visibility = View.GONE

        findViewById<AppCompatTextView>(R.id.bannerLearnButton)!!.setDoubleClickListener(View.OnClickListener {
            BaseTabBarActivity.openTab(TabBarItem.OnsidePlus, it.context)
        })
    }

    /**
     * Unlike game-list mode, this mode leaves the close button's visibility as it was inflated.
     */
    fun updateForPickList() {
        findViewById<LinearLayout>(R.id.pickListLayout)!!.visibility = View.VISIBLE

        findViewById<AppCompatTextView>(R.id.bannerAlertButton)!!.setDoubleClickListener(View.OnClickListener {
            context.startActivity(Intent(context, OnsidePlusAlertsActivity::class.java))
        })
        findViewById<AppCompatTextView>(R.id.bannerInfoButton)!!.setDoubleClickListener(View.OnClickListener {
            context.startActivity(Intent(context, InfoActivity::class.java))
        })
    }
}
