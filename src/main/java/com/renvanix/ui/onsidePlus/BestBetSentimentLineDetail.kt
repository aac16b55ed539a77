/*
 * Shows a BestBetLine's league short name and one stats row per picker, inflated from
 * view_best_bet_picker_stats_row into pickersLayout and bound to that picker and the line.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.model.BestBetLine

class BestBetSentimentLineDetail : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun update(line: BestBetLine) {
        findViewById<AppCompatTextView>(R.id.leagueLabelView)!!.setText(line.bestBet.game.league?.shortName)
        // The layout is cleared first so repeated updates don't stack rows; a null pickers list
        // leaves it empty.
        findViewById<LinearLayout>(R.id.pickersLayout)!!.removeAllViews()

        line.pickers?.let {
            for (picker in it) {
                val statsRow = LayoutInflater.from(context).inflateAndAdd(
                    R.layout.view_best_bet_picker_stats_row, findViewById<LinearLayout>(R.id.pickersLayout)!!
                ) as BestBetPickerStatsRow
                statsRow.update(picker, line)
            }
        }
    }
}
