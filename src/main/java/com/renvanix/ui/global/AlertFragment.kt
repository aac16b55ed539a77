/*
 * Shows a bottom-sheet alert with a message and two buttons, and records when it was viewed.
 * newInstance stores the message and listener on the instance. Once the view exists, init stamps
 * and saves the account's last-viewed time, fills in the text and wires the buttons. Cancel only
 * dismisses, while start dismisses and then calls the listener's onSeeNow.
 */
package com.renvanix.ui.global

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvanix.R
import com.renvanix.model.Session
import timber.log.Timber

class AlertFragment : BottomSheetDialogFragment() {

    /**
     * Callback for the start button, called after the sheet has been dismissed.
     */
    interface AlertListener {
        fun onSeeNow()
    }

    private var mListener: AlertFragment.AlertListener? = null
    private var message: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        retainInstance = true
        return inflater.inflate(R.layout.fragment_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The time is written and saved every time the view is created, including when it is
        // recreated, not once per newInstance.
        Session.account.edgePopUpLastViewed = System.currentTimeMillis()
        Session.saveAccount()

        // Message and listener are set only by newInstance, not saved in arguments; the instance is
        // retained, so they survive a configuration change.
        requireView().findViewById<AppCompatTextView>(R.id.descriptionView)!!.text = message

        requireView().findViewById<AppCompatTextView>(R.id.cancelView)!!.setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatTextView>(R.id.startView)!!.setOnClickListener {
            dismiss()
            mListener?.onSeeNow()

        }
    }

    companion object {
        private var shown = false

        @JvmStatic
        fun newInstance(message: String?, alertListener: AlertFragment.AlertListener): AlertFragment {
            Timber.d("Live pool: newInstance")
            val fragment = AlertFragment()
            fragment.message = message
            fragment.mListener = alertListener
            return fragment
        }
    }
}
