/*
 * A frame layout that opens the notifications screen when tapped, wherever it is inflated.
 */
package com.renvanix.ui.global.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.renvanix.ui.profile.NotificationActivity

/**
 * The notification area beside the profile picture in the toolbar; the toolbar hides it on screens
 * that keep their back button. A tap opens the notifications list.
 */
class ToolbarNotificationLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Set once inflation is done, so the whole frame answers taps, except children that handle
        // clicks themselves.
        setOnClickListener { NotificationActivity.open(context) }
    }
}
