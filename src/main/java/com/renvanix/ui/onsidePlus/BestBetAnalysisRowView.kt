/*
 * Fills one row of the best-bet odds analysis table from a BestBet and a Row kind. update sets the
 * label, picks the line values for that row, then colours the background. Both private updateRow
 * variants write into the same leftView and rightView children, so a reused view is reset by
 * whichever variant runs next. The layout providing labelView, leftView and rightView must already
 * be present, because each lookup is forced with !!.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.model.BestBet

class BestBetAnalysisRowView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    fun update(
        row: BestBetAnalysisDetailFragment.Row,
        bet: BestBet,
        idx: Int,
        selected: Boolean
    ) {
        // The label is written first so the BetAway and BetHome branches can overwrite it with a
        // team name appended.
        findViewById<AppCompatTextView>(R.id.labelView)!!.text = row.label
        // With no criticalLine the method stops here, and the value cells and background keep
        // whatever they held before.
        val line = bet.criticalLine ?: return
        // Row values not listed fall to the empty else, which leaves the value cells untouched
        // while the background below is still set.
        when (row) {
            BestBetAnalysisDetailFragment.Row.Posted -> {
                // Posted, like every other paired row, puts home/over on the left.
                updateRow(line.homeOverOdds, line.awayUnderOdds)
            }
            BestBetAnalysisDetailFragment.Row.WagerOf -> {
                // The same fixed literal goes into both columns, whatever the line holds.
                val wager = "$110"
                updateRow(wager, wager)
            }
            BestBetAnalysisDetailFragment.Row.WillNet -> {
                updateRow(line.homeOverNet(), line.awayUnderNet())
            }
            BestBetAnalysisDetailFragment.Row.RetTotal -> {
                updateRow(line.homeOverTotal(), line.awayUnderTotal())
            }
            BestBetAnalysisDetailFragment.Row.RetRatio -> {
                updateRow(line.homeOverReturnRatio, line.awayUnderReturnRatio)
            }
            BestBetAnalysisDetailFragment.Row.DecimalOdds -> {
                updateRow(line.homeOverOddsPercentDisplay, line.awayUnderOddsPercentDisplay)
            }
            BestBetAnalysisDetailFragment.Row.ImpliedOdds -> {
                updateRow(line.homeOverImpliedOdds, line.awayUnderImpliedOdds)
            }
            // DeadZone and Vig show one centered value with the right column hidden.
            BestBetAnalysisDetailFragment.Row.DeadZone -> {
                updateRow(line.deadZone, true)
            }
            BestBetAnalysisDetailFragment.Row.Vig -> {
                updateRow(line.vig, true)
            }
            BestBetAnalysisDetailFragment.Row.BetAway -> {
                // This is a single end-aligned value, and the label then becomes the row label
                // followed by the away team's display name.
                updateRow(line.getBetAway())
                findViewById<AppCompatTextView>(R.id.labelView)!!.text = "${row.label} ${bet.game.awayTeam.displayName}"
            }
            BestBetAnalysisDetailFragment.Row.NoBet -> {
                updateRow(line.getNoBet())
            }
            BestBetAnalysisDetailFragment.Row.BetHome -> {
                updateRow(line.betHome)
                findViewById<AppCompatTextView>(R.id.labelView)!!.text = "${row.label} ${bet.game.homeTeam.displayName}"
            }
            else -> {
            }
        }
        // Selection overrides striping: an unselected row with idx 4 gets best_bet_row_alt and idx
        // 3 gets best_bet_row; a negative odd idx has rem -1 and so also gets best_bet_row.
        val color = when {
            selected -> {
                R.color.analysis_row_highlight
            }
            idx.rem(2) == 0 -> {
                R.color.best_bet_row_alt
            }
            else -> {
                R.color.best_bet_row
            }
        }
        setBackgroundColor(ContextCompat.getColor(context, color))
    }

    /**
     * In the single-value form the right cell is hidden and the left cell is centered when
     * isCenteredGravity is true, otherwise aligned to the end.
     */
    private fun updateRow(text: String, isCenteredGravity: Boolean = false) {
        findViewById<AppCompatTextView>(R.id.leftView)!!.text = text
        findViewById<AppCompatTextView>(R.id.rightView)!!.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.leftView)!!.gravity = when {
            isCenteredGravity -> Gravity.CENTER
            else -> Gravity.END
        }
    }

    private fun updateRow(leftText: String, rightText: String) {
        findViewById<AppCompatTextView>(R.id.leftView)!!.text = leftText
        findViewById<AppCompatTextView>(R.id.rightView)!!.text = rightText
        // Visibility and gravity are reset here because an earlier single-value update on this
        // view may have hidden the right cell or centered the left one.
        findViewById<AppCompatTextView>(R.id.rightView)!!.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.leftView)!!.gravity = Gravity.END
    }
}
