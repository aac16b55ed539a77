/*
 * Renders one leg of a parlay ticket as a row of two text views and an optional link to the game
 * screen. The leg view shows the matchup and the leg's label, with a league icon on the left and a
 * live icon on the right while the line is in play. The result view shows the start time until the
 * leg is scored, then a colored win, loss or push label. Each call to updateWith resets the text,
 * color, icons and click state, so a reused row holds nothing from an earlier binding.
 */
package com.renvanix.ui.global.ticket

import android.content.Context
import android.graphics.Rect
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.formatTime
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.global.GameTab
import com.renvanix.model.Game
import com.renvanix.model.ParlayLeg
import com.renvanix.ui.game.GameActivity
import com.renvanix.util.Measure

class TicketParlayLegRow : FrameLayout {

    /**
     * League icon side length: 14 passed through Measure.densityInt, applied as the drawable
     * bounds below.
     */
    private val iconSize = Measure.densityInt(14)

    /**
     * Looked up and force-unwrapped on every access, so the row must already contain this id when
     * updateWith runs or it throws.
     */
    private val legView: AppCompatTextView
        get() = findViewById<AppCompatTextView>(R.id.legView)!!

    private val resultView: AppCompatTextView
        get() = findViewById<AppCompatTextView>(R.id.resultView)!!

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun updateWith(leg: ParlayLeg, game: Game?, linkable: Boolean) {
        val text = SpannableString("${leg.game.versusTicket}, ${leg.getTicketLabel()}")
        legView.text = text

        // Scored legs show a short result label at 16sp, while unscored ones show the longer start
        // time at 14sp.
        resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (leg.isScored) 16.0f else 14.0f)

        if (!leg.isScored) {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.text_light_gray))
            resultView.text = leg.game.startDate.formatTime
        }
        else if (leg.isWin) {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.green))
            resultView.setText(R.string.win_lbl)
        }
        else if (leg.isLoss) {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.red))
            resultView.setText(R.string.loss_lbl)
        }
        else {
            // A scored leg that is neither a win nor a loss is shown as a push.
            resultView.setTextColor(ContextCompat.getColor(context, R.color.text_push))
            resultView.setText(R.string.push_lbl)
        }

        // The non-linkable branch clears any listener and clickability set by an earlier binding
        // of a reused row.
        when (linkable) {
            // Games in progress or complete open on the box score tab, and all others open on the
            // match-up tab.
            true -> setDoubleClickListener(View.OnClickListener { GameActivity.open(leg.game, if (leg.game.isInProgressOrComplete) GameTab.BoxScore else GameTab.MatchUp, context) })
            else -> {
                setOnClickListener(null)
                isClickable = false
            }
        }

        val league = leg.game.league?.getIconGrey()
        // setCompoundDrawables draws only drawables that already have bounds, so the icon is sized
        // here first.
        league?.setBounds(Rect(0, 0, iconSize, iconSize))

        val liveIcon = if (leg.line.isInPlay()) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.line_live)
            // The live icon keeps its intrinsic size, unlike the league icon.
            drawable?.setBounds(Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight))
            drawable
        }
        else {
            null
        }

        // Passing null for either side removes an icon left from a previous binding.
        legView.setCompoundDrawables(league, null, liveIcon, null)
    }
}
