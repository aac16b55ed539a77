/*
 * A list row that renders one parlay leg as a single line reading "league: matchup, ticket label",
 * with the league prefix tinted light gray, and shows or hides a delete button that runs the
 * caller's listener.
 */
package com.renvanix.ui.picks

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.spanColor
import com.renvanix.model.ParlayLeg

class ParlayLegItemView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun update(leg: ParlayLeg, canDelete: Boolean, deleteListener: View.OnClickListener) {
        val league = leg.game.league?.shortName ?: ""
        val versus = leg.game.versusTicket
        val ticketLabel = leg.getTicketLabel(true)
        val label = "$league: $versus, $ticketLabel"
        val spannable = SpannableString(label)
        // The span runs from 0 to league.length + 1, so for "NFL" it covers indices 0–4, the
        // league and its colon; with no league it covers only the colon.
        spannable.spanColor(R.color.text_light_gray, 0, league.length + 1)
        findViewById<AppCompatTextView>(R.id.labelView)!!.text = spannable
        // The listener is attached even when the button is hidden, so callers can pass the same
        // listener whatever canDelete is.
        findViewById<AppCompatTextView>(R.id.buttonLegDelete)!!.visibility = if (canDelete) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.buttonLegDelete)!!.setOnClickListener(deleteListener)
    }
}
