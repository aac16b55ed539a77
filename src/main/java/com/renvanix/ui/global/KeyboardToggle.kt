/*
 * Watches a layout's global layout passes and reports whether the soft keyboard seems to be
 * showing. It measures how far the window's visible frame ends above the bottom of the root view.
 * A gap over 15% of the root height is reported at once as shown. Otherwise "hidden" is reported
 * after a 75 ms delay. Call destroy to detach the observer.
 */
package com.renvanix.ui.global

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.renvanix.util.Utils

class KeyboardToggle(val layout: ViewGroup, val listener: Listener) {
    private val keyboardToggleListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()

            layout.getWindowVisibleDisplayFrame(r)

            val screenHeight = layout.rootView.height

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight = screenHeight - r.bottom

            // For example, with a root height of 2000 the threshold is 300, so a visible frame
            // ending at 1200 leaves an 800 gap and counts as shown.
            if (keypadHeight > screenHeight * 0.15) {
                listener.onKeyboardToggled(true)
            } else {
                // The callback fires on every layout pass, so the listener can get repeated true
                // or false calls.
                Utils.runOnUiThread(layout.context as? Activity, Runnable { listener.onKeyboardToggled(false) }, 75)
            }
        }
    }

    init {
        layout.viewTreeObserver.addOnGlobalLayoutListener(keyboardToggleListener)
    }

    fun destroy() {
        layout.viewTreeObserver.removeOnGlobalLayoutListener(keyboardToggleListener)
    }

    interface Listener {
        fun onKeyboardToggled(keyboardVisible: Boolean)
    }
}
