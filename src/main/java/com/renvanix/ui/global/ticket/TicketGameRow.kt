/*
 * Fills one game row of a ticket: a single-line title whose styling starts after the league's
 * ticket name, a small gray start date and time, and a double-click that opens the game screen.
 */
package com.renvanix.ui.global.ticket

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.formatShortDayAndTime
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanFont
import com.renvanix.global.GameTab
import com.renvanix.model.Game
import com.renvanix.ui.game.GameActivity

class TicketGameRow : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun updateWith(game: Game) {

        // inner top - title
        //
        val seperatorLength = (game.league?.nameForTicket?.length ?: -1) + 1
        // The offset is the league ticket name length plus one, so a 3-character name starts the
        // color and font spans at index 4, and a missing league yields 0 and styles the whole
        // title.
        val titleSpannable = SpannableString(game.versusShort).also {
            it.spanColor(R.color.text_push, seperatorLength)
            it.spanFont("sans-serif-medium", seperatorLength)
        }

        val label = findViewById<AppCompatTextView>(R.id.labelView)!!
        label.maxLines = 1
        label.text = titleSpannable

        // inner top - date
        //
        val date = findViewById<AppCompatTextView>(R.id.statusView)!!
        date.setTextColor(ContextCompat.getColor(context, R.color.medium_gray))
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        date.text = game.startDate.formatShortDayAndTime

        setDoubleClickListener(View.OnClickListener {
            // Games in progress or complete open on the box score tab; any other game opens on the
            // match-up tab.
            val tab = if (game.isInProgressOrComplete) GameTab.BoxScore else GameTab.MatchUp
            GameActivity.open(game, tab, context)
        })
    }
}
