/*
 * Builds an info page from the activity-scoped BestBetViewModel and layout text. It shows the
 * overall track record only when one qualifies, and hides the record views otherwise. Three
 * phrases in the layout text become tappable: one opens the store, one starts a support e-mail and
 * one opens the terms page in a web view.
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
import com.renvanix.ui.activities.WebViewActivity
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.Util
import com.renvanix.viewmodel.BestBetViewModel

class InfoOnsidePlusFragment: BaseFragment() {

    override fun getLayoutResourceId() = R.layout.fragment_info_cp
    private lateinit var model : BestBetViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity shares this model with the host activity and its other
        // fragments, so overallPerformances is whatever they loaded.
        model = ViewModelProvider(requireActivity()).get(BestBetViewModel::class.java)
        // The overall (league-independent) performance is the entry without a league
        model.overallPerformances.firstOrNull { it.league == null }.let { performance ->
            if(performance?.record.isNullOrBlank() || (performance?.winPercentage ?: 0.0) < 0.5){
                // This branch runs when no league-less entry exists, its record is blank, or
                // winPercentage is below 0.5. For example, 0.48 hides both views, while 0.62 with
                // a record fills recordText.
                view!!.findViewById<AppCompatTextView>(R.id.recordText)!!.visibility = View.GONE
                view!!.findViewById<AppCompatTextView>(R.id.recordTitle)!!.visibility = View.GONE
            }else
                view!!.findViewById<AppCompatTextView>(R.id.recordText)!!.text =
                    getString(R.string.info_text_cp4, performance!!.record, performance!!.winPercentageDisplay)
        }
        // The span runs from the phrase start to start plus its length, so only "Click here" is
        // tappable.
        view!!.findViewById<AppCompatTextView>(R.id.pricingText)!!.text = SpannableString(view!!.findViewById<AppCompatTextView>(R.id.pricingText)!!.text).apply {
            spanClick({
                StoreActivity.open(view.context, StoreTab.Onside)
            }, indexOf("Click here"), indexOf("Click here") + "Click here".length)
        }.also {
            view!!.findViewById<AppCompatTextView>(R.id.pricingText)!!.movementMethod = LinkMovementMethod.getInstance()
        }
        // Two independent spans are added to one copy of the text before it is written back.
        view!!.findViewById<AppCompatTextView>(R.id.emailText)!!.text = SpannableString(view!!.findViewById<AppCompatTextView>(R.id.emailText)!!.text).apply {
            spanClick({
                Util.sendSupportEmail("Feedback on Onside+", requireActivity())
            }, indexOf("customer_service@"))
            // This span covers exactly "Terms of Service" and opens a web view titled with the
            // terms label.
            spanClick({
                WebViewActivity.open(
                    view!!.findViewById<AppCompatTextView>(R.id.emailText)!!.context,
                    getString(R.string.termsofuse_lbl),
                    "http://www.terms-host.example/terms/inapp")
            }, indexOf("Terms of Service"), indexOf("Terms of Service") + "Terms of Service".length)
        }.also {
            // Without LinkMovementMethod, neither span on this label receives taps.
            view!!.findViewById<AppCompatTextView>(R.id.emailText)!!.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
