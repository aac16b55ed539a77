/*
 * Shows a dialog with a message and an accept button whose click passes the current context to
 * Util.openGooglePlay. newInstance stores the message and the required flag in fields, and
 * onViewCreated reads them once the layout is inflated. When required is true the dialog cannot be
 * cancelled and the close button is hidden; when it is false, the dialog can be cancelled and the
 * button shows.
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
import com.renvanix.util.Util
import timber.log.Timber

class AppVersionControlDialog : AppCompatDialogFragment() {
    private var message: String? = null
    /**
     * When this is null the let block is skipped, so cancelability and the close button keep their
     * defaults.
     */
    private var required: Boolean? = null

    companion object {
        @JvmStatic
        fun newInstance(message: String?, required: Boolean?): AppVersionControlDialog {
            Timber.d("FreeBankrollDialog : newInstance")
            val f = AppVersionControlDialog()
            f.message = message
            f.required = required
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_app_version_control, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        required?.let {
            val requiredValue: Boolean = it
            isCancelable = !requiredValue

            val buttonClose = requireView().findViewById<ImageView>(R.id.bt_close)!!
            buttonClose.visibility = if (!requiredValue) ImageView.VISIBLE else ImageView.GONE
        }

        val headerView = requireView().findViewById<AppCompatTextView>(R.id.headerView)!!
        headerView.text = message

        requireView().findViewById<ImageView>(R.id.bt_close)!!.setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.buttonAccept)!!.setOnClickListener {
            // Once the fragment is detached, context is null, and the click then does nothing.
            context?.let { it1 -> Util.openGooglePlay(it1) }
        }
    }
}
