/*
 * Shows an empty-state card for best bets, with a button that opens PushSettingsActivity.
 * onFinishInflate wires that button once the children exist. setText and setTitle look up their
 * text views on each call. All three rely on the card's inflated children having those ids; a
 * missing id throws at the !! operator.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.renvanix.R
import com.renvanix.ui.settings.PushSettingsActivity

class EmptyViewBestBet : CardView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Child views exist only after inflation finishes, so the listener is attached here rather
     * than in a constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<AppCompatTextView>(R.id.buttonAlerts)!!.setOnClickListener {
            context.startActivity(Intent(it.context, PushSettingsActivity::class.java))
        }
    }

    fun setText(text: CharSequence) {
        // The message view is made visible before its text is set, and nothing in this class hides
        // it again.
        findViewById<AppCompatTextView>(R.id.tv_no_bets_text)!!.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_no_bets_text)!!.text = text
    }

    fun setTitle(text: CharSequence) {
        findViewById<AppCompatTextView>(R.id.tv_no_bets_title)!!.text = text
    }
}
