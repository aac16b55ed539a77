/*
 * Renders one row of betting trend statistics for a game's home and away teams, with each figure
 * written into a text view looked up by id on every call. The caller passes a GameBetTrendsUiModel
 * to update. It first switches between the stat views and their lock icons using the unlock flag,
 * then fills each side whose score object is non-null. The row must already hold a layout with
 * every referenced id, because each lookup is forced with !! and a missing view throws.
 */
package com.renvanix.ui.game.feed

import android.content.Context
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.spanColor
import com.renvanix.ui.game.feed.uiModel.GameBetTrendsUiModel

class GameBetTrendRow : LinearLayout {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  /**
   * Calling again with a new model rewrites the same views, but a side whose score is null keeps
   * whatever text it showed before.
   */
  fun update(gameBetTrendsUiModel: GameBetTrendsUiModel) {
    // Only the cover margin and ATS views swap with their lock icons. Points for, points against
    // and team names are outside this switch, so they are filled and stay visible even when the
    // model is locked.
    when (gameBetTrendsUiModel.isUnlocked) {
      true -> {
        setUIVisibility(VISIBLE)
        setLockVisibility(GONE)
      }

      false -> {
        setUIVisibility(GONE)
        setLockVisibility(VISIBLE)
      }
    }
    val homeScore = gameBetTrendsUiModel.homeScore
    val awayScore = gameBetTrendsUiModel.awayScore

    homeScore?.let {


      findViewById<AppCompatTextView>(R.id.homePointsFor)!!.setText(it.pointsFor.decimalOptional)
      findViewById<AppCompatTextView>(R.id.homePointsAgainst)!!.setText(it.pointAgainst.decimalOptional)
      findViewById<AppCompatTextView>(R.id.homeAts)!!.text = it.ats
      val volatility = it.volatility
      findViewById<AppCompatTextView>(R.id.homeCoverMargin)!!.setText(volatility.decimalOptional)
      // Zero counts as non-negative, so a volatility of 0 gets the green box and only values below
      // zero, such as -2.5, get the red one.
      val drawableRes = if (volatility < 0) {
        R.drawable.background_box_red
      } else {
        R.drawable.background_box_green
      }
      findViewById<AppCompatTextView>(R.id.homeCoverMargin)!!.setBackgroundResource(drawableRes)
      findViewById<AppCompatTextView>(R.id.homeTeamName)!!.setText(gameBetTrendsUiModel.game.homeTeam.shortName)
      // percentage part in brackets is drawn smaller and gray
      val atsText = SpannableString("${it.ats} (${it.atsPercent.decimalOptional}%)")

      // Example: if ats is "5-3" and the percent formats as "62", the text is "5-3 (62%)". "("
      // sits at 4 and ")" at 8, so the exclusive end index 9 makes the span cover exactly "(62%)".
      // Both indexes come from the first matching bracket in the string.
      val firstBracketIndex = atsText.indexOf("(")
      val lastBracketIndex = atsText.indexOf(")") + 1
      atsText.spanColor(R.color.dark_gray, firstBracketIndex, lastBracketIndex)
      atsText.setSpan(RelativeSizeSpan(0.9f), firstBracketIndex, lastBracketIndex, 0)
      findViewById<AppCompatTextView>(R.id.homeAts)!!.text = atsText
    }
    // Mirrors the home block for the away views, with the same colour rule for the cover margin
    // and the same bracketed-percent styling.
    awayScore?.let {

      findViewById<AppCompatTextView>(R.id.awayPointsFor)!!.setText(it.pointsFor.decimalOptional)
      findViewById<AppCompatTextView>(R.id.awayPointsAgainst)!!.setText(it.pointAgainst.decimalOptional)
      val volatility = it.volatility
      findViewById<AppCompatTextView>(R.id.awayCoverMargin)!!.setText(volatility.decimalOptional)
      val drawableRes = if (volatility < 0) {
        R.drawable.background_box_red
      } else {
        R.drawable.background_box_green
      }
      findViewById<AppCompatTextView>(R.id.awayCoverMargin)!!.setBackgroundResource(drawableRes)

      val atsText = SpannableString("${it.ats} (${it.atsPercent.decimalOptional}%)")
      val firstBracketIndex = atsText.indexOf("(")
      val lastBracketIndex = atsText.indexOf(")") + 1
      atsText.spanColor(R.color.dark_gray, firstBracketIndex, lastBracketIndex)
      atsText.setSpan(RelativeSizeSpan(0.9f), firstBracketIndex, lastBracketIndex, 0)
      findViewById<AppCompatTextView>(R.id.awayAts)!!.text = atsText
      findViewById<AppCompatTextView>(R.id.awayTeamName)!!.setText(gameBetTrendsUiModel.game.awayTeam.shortName)
    }

  }

  /**
   * Applies one value to all four stat views, so the home and away sides always share the same
   * locked state.
   */
  private fun setUIVisibility(visibility: Int) {
    findViewById<AppCompatTextView>(R.id.awayCoverMargin)!!.visibility = visibility
    findViewById<AppCompatTextView>(R.id.homeCoverMargin)!!.visibility = visibility
    findViewById<AppCompatTextView>(R.id.awayAts)!!.visibility = visibility
    findViewById<AppCompatTextView>(R.id.homeAts)!!.visibility = visibility
  }

  /**
   * update always passes the opposite value to the one given to setUIVisibility, so each stat view
   * and its lock icon are never visible together.
   */
  private fun setLockVisibility(visibility: Int) {
    findViewById<AppCompatImageView>(R.id.awayCoverMarginLock)!!.visibility = visibility
    findViewById<AppCompatImageView>(R.id.homeCoverMarginLock)!!.visibility = visibility
    findViewById<AppCompatImageView>(R.id.awayAtsLock)!!.visibility = visibility
    findViewById<AppCompatImageView>(R.id.homeAtsLock)!!.visibility = visibility
  }
}
