/*
 * Fills one row of a best-bet line history: the line goes to the embedded SentimentBarsView, and a
 * styled three-line label is built from the pick, an update label and an elapsed duration. The
 * row's layout must already contain sentimentBarsView, lineInfo and onsidePlusImage, because
 * update looks each one up by id and asserts it is present.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.duration
import com.renvanix.extensions.formatShortDayAndTime
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanFont
import com.renvanix.extensions.spanSize
import com.renvanix.model.BestBetLine

import org.joda.time.DateTime

class BestBetSentimentLineRow : LinearLayout {

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  private var oddsPercent = 0f
  /**
   * Resolved on first access, so update must not run before the children are inflated; the cast
   * throws if the view with this id is some other type.
   */
  private val bars: SentimentBarsView by lazy { findViewById<View>(R.id.sentimentBarsView) as SentimentBarsView }

  fun update(betLine: BestBetLine, date: DateTime?, betType: BestBetType, expanded: Boolean = false) {

    oddsPercent = betLine.impliedPercent

    bars.update(betLine, betType, false, true)

    // Without an explicit date, the duration is measured up to the game start
    val compareDate = date ?: betLine.bestBet.game.startDate
    val durationString = betLine.created.duration(compareDate)
    // Puts the pick team's short name in front when one exists, otherwise the pick text stands
    // alone.
    val pickLine = betLine.pickTeam?.shortName?.let { "$it ${betLine.pickNoOddsDisplay}" } ?: betLine.pickNoOddsDisplay
    // With a date, the label shows when the line was created; without one, it reads Closing once
    // the game is in progress or complete, else Current.
    val updateDate = if (date != null) betLine.created.formatShortDayAndTime
    else if (betLine.bestBet.game.isInProgressOrComplete) "Closing" else "Current"
    val displayText = pickLine + "\n" + updateDate + "\n" + durationString

    val mutText = SpannableString(displayText)
    // Each offset skips the newline after a segment: a 10-char pick and a 7-char update label give
    // start 11 and start2 19, where the duration begins.
    val start = pickLine.length + 1
    val start2 = start + updateDate.length + 1
    mutText.spanFont("sans-serif-medium", 0, pickLine.length)
    mutText.spanSize(0.85f, start)
    mutText.spanColor(R.color.best_bet_duration, start2)

    findViewById<AppCompatTextView>(R.id.lineInfo)!!.text = mutText
    // The image shows only for critical lines and takes no space otherwise.
    findViewById<AppCompatImageView>(R.id.onsidePlusImage)!!.visibility = if (betLine.isCritical) View.VISIBLE else View.GONE
  }

  companion object {
    var containerWidth: Float? = null
  }
}
