/*
 * A banner view that is inflated from a layout. On each inflation it shows one of two affiliate
 * banner images, picking the one named by a flag on the session account and then flipping that
 * flag and saving the account. Tapping the view logs an affiliate-click event and opens the
 * affiliate web page. The cancel button does nothing until initialize supplies a callback.
 */
package com.renvanix.ui.league.gamelist

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.model.Session
import com.renvanix.util.Util

class PrizePicksView: ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Alternate between the white and black banner on each inflation
        if (Session.account.isPrizePicksWhiteBG) {
            // onFinishInflate runs after the child views exist, so the banner can be found here;
            // the !! throws if the layout has no view with this id.
            findViewById<AppCompatImageView>(R.id.banner)!!.setImageResource(R.drawable.prizepickswhitebanner)
            Session.account.isPrizePicksWhiteBG = false
        } else {
            findViewById<AppCompatImageView>(R.id.banner)!!.setImageResource(R.drawable.prizepicksblackbanner)
            Session.account.isPrizePicksWhiteBG = true
        }
        Session.saveAccount()

        // The listener is on the whole view, so a tap anywhere except on a child that handles its
        // own clicks opens the page.
        setOnClickListener {
            Track.event(Event.AffiliateClick, mapOf(
                Property.propertyValue to "Score",
                Property.userID to Session.userId,
                Property.advertiser to "PrizePicks"
            ))
            Util.openWeb("http://affiliate.example/offer/", context)
        }
    }

    /**
     * Only the cancel button's listener is set here, and the caller's callback decides what
     * dismissing the banner does.
     */
    fun initialize(callback: () -> Unit) {
        findViewById<AppCompatImageView>(R.id.cancel)!!.setOnClickListener { callback() }
    }
}
