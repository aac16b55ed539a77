/*
 * Shows one pick as a row: the league short name and matchup, the line label, a star icon and a
 * result box. Setting pick redraws the row, while setting it to null leaves the previous content
 * in place. A scored pick shows W, L or P on a background chosen from its net result. An unscored
 * pick shows the time until the game starts on a grey box. Each view is looked up by id on every
 * update, and the update throws if the layout lacks one.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.relativeDateUntil
import com.renvanix.extensions.winLossBoxDrawable
import com.renvanix.model.Pick
import com.renvanix.util.Util
import kotlin.math.roundToInt

class TrackedUserPickRow : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    var pick: Pick? = null
        set(value) {
            field = value
            if (value != null) {
                updateView(value)
            }
        }

    private fun updateView(pick: Pick) {
        findViewById<AppCompatTextView>(R.id.gameCell)!!.text = "${pick.game.league?.shortName}: ${pick.game.versusShort}"
        findViewById<AppCompatTextView>(R.id.lineCell)!!.text = pick.line.getTicketLabel(pick.lineSelection, false)
        // A starRisk of 2.6 rounds to 3 stars, and a missing starRisk draws 1 star.
        findViewById<AppCompatImageView>(R.id.starImage)!!.setImageDrawable(Util.starDrawable(R.style.iconTextDarkGrey, pick.starRisk?.roundToInt() ?: 1))

        if (pick.isScored) {
            // Anything scored that is neither a win nor a loss is shown as P.
            findViewById<AppCompatTextView>(R.id.boxCell)!!.text = if (pick.isWin) "W" else if (pick.isLoss) "L" else "P"
            // A missing net result counts as 0f when the box background is picked.
            findViewById<AppCompatTextView>(R.id.boxCell)!!.setBackgroundResource((pick.starNetResult ?: 0f).winLossBoxDrawable)
        } else {
            findViewById<AppCompatTextView>(R.id.boxCell)!!.text = pick.game.startDate.relativeDateUntil
            findViewById<AppCompatTextView>(R.id.boxCell)!!.setBackgroundResource(R.drawable.background_box_grey)
        }
    }
}
