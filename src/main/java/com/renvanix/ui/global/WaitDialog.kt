/*
 * Shows R.layout.dialog_wait as a full-screen, undimmed window on the wait background color. By
 * default it cannot be cancelled. onCreate sets up the window once, and onStart asks for
 * low-profile system bars each time the dialog starts.
 */
package com.renvanix.ui.global

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.renvanix.R

class WaitDialog(context: Context, cancelable: Boolean = false) : Dialog(context, cancelable, null as DialogInterface.OnCancelListener?) {

    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window ?: return

        // The title feature has to be requested before setContentView, or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null)
        setContentView(contentView)

        // Full-screen window with the wait dialog background color and no dimming
        val heightWidth = ViewGroup.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.wait_dialog_background)))
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val windowParams = window.attributes
        windowParams.gravity = Gravity.CENTER
        windowParams.height = heightWidth
        windowParams.width = heightWidth
        windowParams.windowAnimations = R.style.WaitDialogAnimation
        window.attributes = windowParams
    }

    override fun onStart() {
        super.onStart()

        try {
            // Any exception from the system UI flag is swallowed, so the dialog still shows with
            // normal system bars.
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        } catch (ignore: Exception) {}
    }
}
