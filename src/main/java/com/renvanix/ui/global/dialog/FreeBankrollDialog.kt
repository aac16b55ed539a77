/*
 * Shows a dialog with a go-to-store button and a close button. Each button first reports its own
 * analytics event through Track.event, with a fixed description under Property.propertyValue, and
 * then acts. Accept opens StoreActivity on the Bankroll tab and then dismisses, while close only
 * dismisses. The layout is inflated in onCreateView, and the listeners are attached in
 * onViewCreated once that view exists.
 */
package com.renvanix.ui.global.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import timber.log.Timber

class FreeBankrollDialog : AppCompatDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): FreeBankrollDialog {
            Timber.d("FreeBankrollDialog : newInstance")
            return FreeBankrollDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it runs before the dialog is built, which is why it is
        // called in onCreate. STYLE_NO_TITLE drops the window title, and DialogStyle supplies the
        // theme.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_free_bankroll, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.buttonAccept)!!.setOnClickListener {
            Track.event(
                Event.BankrollRewardPopStoreClick,
                mapOf(Property.propertyValue to "Click on Go To Store in Bankroll reward pop up")
            )
            // The activity is started with the clicked view's context, that is, from the host that
            // shows this dialog.
            StoreActivity.open(it.context, StoreTab.Bankroll)

            dismiss()
        }

        requireView().findViewById<ImageView>(R.id.bt_close)!!.setOnClickListener {
            Track.event(
                Event.BankrollRewardPopCloseClick,
                mapOf(Property.propertyValue to "Click on Close in Bankroll reward pop up")
            )
            dismiss()
        }
    }
}
