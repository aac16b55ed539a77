/*
 * Banner whose learn button logs a LivePoolLearnMore analytics event and then opens the info
 * screen on its live pool tab.
 */
package com.renvanix.ui.livepool

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab

class LivePoolBannerView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The listener is attached here because the button is only available once the layout's
     * children have been inflated.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<AppCompatTextView>(R.id.bannerLearnButton)!!.setOnClickListener {
            Track.event(Event.LivePoolLearnMore)
            InfoActivity.open(context, InfoTab.LivePool)
        }
    }
}
