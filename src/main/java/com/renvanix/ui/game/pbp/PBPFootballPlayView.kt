/*
 * Fills one football play row across three text columns and tints the whole row's background for
 * scoring plays. The right column stacks the clock over the quarter. Summaries starting with
 * "Timeout" or "Two" go, tinted, into the middle column with the left column emptied. Any other
 * summary goes into the middle column, with down-and-distance above field position on the left.
 */
package com.renvanix.ui.game.pbp

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanStyle
import com.renvanix.model.Game
import com.renvanix.model.PBPFootballPlay

class PBPFootballPlayView : FrameLayout {
    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    fun setPlay(play: PBPFootballPlay, game: Game) {
        setBackgroundColor(ContextCompat.getColor(context, if (play.scoringPlay) R.color.pbp_highlight_background else R.color.pbp_item_background))

        val quarterTime = play.quarterTime
        if (quarterTime != null) {
            val time = SpannableString("$quarterTime\n${play.quarter}").apply {
                if (play.quarter.isNotBlank()) {
                    // The start offset skips the clock and the newline, so only the quarter line
                    // is tinted; with clock "12:34" (length 5), the span starts at 6.
                    spanColor(R.color.pbp_football_timeout, quarterTime.length + 1)
                }
            }
            findViewById<AppCompatTextView>(R.id.rightColumn)!!.text = time
        }
        else {
            findViewById<AppCompatTextView>(R.id.rightColumn)!!.text = ""
        }

        val summary = play.summaryDisplay
        if (summary.startsWith("Timeout") || summary.startsWith("Two")) {

            val display = summary.let {
                // Keeps only the text before the first " at ", so "Timeout by home at 3:12" shows
                // as "Timeout by home"; text without " at " is kept whole.
                if (it.indexOf(" at ") != -1) it.substring(0, it.indexOf(" at ")) else it
            }
            findViewById<AppCompatTextView>(R.id.leftColumn)!!.text = ""
            findViewById<AppCompatTextView>(R.id.middleColumn)!!.text = SpannableString(display).apply {
                spanColor(R.color.pbp_football_timeout, 0)
            }
        }
        else {
            findViewById<AppCompatTextView>(R.id.middleColumn)!!.text = play.summaryDisplay

            // With no scrimmage, the location is empty and the second line is blank.
            val location = play.scrimmage?.yardLine(game) ?: ""

            val firstLine = play.downAndDistance

            // A blank down-and-distance drops the location too, leaving the left column blank.
            // Otherwise only the first line is made bold and dark, and the location keeps the
            // default style.
            val bold = if (firstLine.isBlank()) firstLine else firstLine + "\n" + location
            findViewById<AppCompatTextView>(R.id.leftColumn)!!.text = SpannableString(bold).apply {
                if (firstLine.isNotBlank()) {
                    spanStyle(Typeface.BOLD, 0, firstLine.length)
                    spanColor(R.color.text_dark, 0, firstLine.length)
                }
            }
        }
    }
}
