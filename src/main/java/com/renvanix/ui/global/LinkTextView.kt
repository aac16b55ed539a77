/*
 * The two flags live for a single touch. ACTION_DOWN clears both, a long press sets longPressed,
 * and a span's preventNextClick sets preventClick, which the next performClick consumes.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view holding clickable spans as well as a click listener of its own, so that one tap does
 * not act twice: a span that handled a tap calls [preventNextClick] so the view's own click is
 * dropped, and a span asks [ignoreSpannableClick] to skip a tap that was a long press.
 */
class LinkTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var preventClick = false
    private var longPressed = false

    /**
     * The next click on the view itself is dropped.
     */
    fun preventNextClick() {
        preventClick = true
    }

    /**
     * True when the tap now ending was a long press, which spans leave alone.
     */
    fun ignoreSpannableClick(): Boolean {
        return longPressed
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Each new touch starts clean.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            longPressed = false
            preventClick = false
        }
        return super.onTouchEvent(event)
    }

    /**
     * The flag is set before the super call, so anything the long-click handling triggers already
     * sees the long press.
     */
    override fun performLongClick(): Boolean {
        longPressed = true
        return super.performLongClick()
    }

    override fun performClick(): Boolean {
        if (preventClick) {
            // Reset here as well, so only one click is dropped. Returning true reports the click
            // as handled without calling the listener.
            preventClick = false
            return true
        }
        return super.performClick()
    }
}
