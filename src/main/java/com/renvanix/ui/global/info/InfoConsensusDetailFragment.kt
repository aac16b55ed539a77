/*
 * Shows a static info page whose enquiry label gets a tappable span that starts a customer-service
 * feedback e-mail. The layout comes from getLayoutResourceId, and the span is attached in
 * onViewCreated once the view exists.
 */
package com.renvanix.ui.global.info

import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.renvanix.R
import com.renvanix.extensions.spanClick
import com.renvanix.ui.global.BaseFragment
import com.renvanix.util.Util
import com.renvanix.viewmodel.BestBetViewModel

class InfoConsensusDetailFragment: BaseFragment() {

    override fun getLayoutResourceId() = R.layout.fragment_info_consensus_detail
    private lateinit var model : BestBetViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model = ViewModelProvider(requireActivity()).get(BestBetViewModel::class.java)
        // The label's text is copied into a SpannableString, given the span at the
        // "customer_service@" index, then written back; a missing marker passes -1 to spanClick.
        view!!.findViewById<AppCompatTextView>(R.id.infoEnquire)!!.text = SpannableString(view!!.findViewById<AppCompatTextView>(R.id.infoEnquire)!!.text).apply {
            spanClick({
                Util.sendCustomerServiceEmail("Feedback on Onside+", requireActivity())
            }, indexOf("customer_service@"))
        }.also {
            // Taps reach clickable spans only when LinkMovementMethod is set.
            view!!.findViewById<AppCompatTextView>(R.id.infoEnquire)!!.movementMethod = LinkMovementMethod.getInstance()
        }

    }
}
