/*
 * Renders expert (top) and public (all) pick sentiment for a game as two rows, each with a pair of
 * team percentages and a progress bar, plus picker counts and the top ROI. update first fills
 * names and counts. For subscribers it then hides the dummy bars and fills or blanks each row; for
 * others every percentage field is set up with no value. In each filled row only one of the left
 * and right bars is visible, chosen by the side of the pick, and both get the same progress. Every
 * id must exist in the layout, since each lookup is asserted non-null.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.percentInt
import com.renvanix.model.Game
import com.renvanix.model.Sentiment
import com.renvanix.ui.global.TextLockView

open class BestBetSentimentView : LinearLayout {

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

	fun update(bet: Sentiment, game: Game, isSubscribed: Boolean) {

		     val names = bet.nameDisplay(game)
		     findViewById<AppCompatTextView>(R.id.tv_team_left)!!.text = names.first
		     findViewById<AppCompatTextView>(R.id.tv_team_right)!!.text = names.second
		     // A count of zero or less shows N/A instead of a number.
		     findViewById<AppCompatTextView>(R.id.tv_expert_number)!!.text = if (bet.topPickers > 0) "${bet.topPickers}" else "N/A"
		     findViewById<AppCompatTextView>(R.id.tv_public_number)!!.text = if (bet.allPickers > 0) "${bet.allPickers}" else "N/A"

		     if (isSubscribed) {
			     // The dummy bars are hidden only in the subscribed branch.
			     hideDummy()

			     if (bet.topPickers > 0)
			        setTop(bet)
			     else noTop()

		         if (bet.allPickers > 0)
			        setAll(bet)
			     else noAll()
		     }
		     else {
			     // Each percentage field gets the unsubscribed flag with no value and no color.
			     findViewById<TextLockView>(R.id.tv_expert_percentage)!!.setupValue(isSubscribed, null, null)
			     findViewById<TextLockView>(R.id.tv_public_percentage)!!.setupValue(isSubscribed, null, null)
			     findViewById<TextLockView>(R.id.tv_public_percentage_right)!!.setupValue(isSubscribed, null, null)
			     findViewById<TextLockView>(R.id.tv_expert_percentage_right)!!.setupValue(isSubscribed, null, null)
	         }

	    // The ROI text depends only on the expert count and is set whether or not the viewer is
	    // subscribed.
	    if (bet.topPickers > 0)
				findViewById<AppCompatTextView>(R.id.tv_roi)!!.text = "TOP ROI: ${bet.roi.percentInt}"
		else findViewById<AppCompatTextView>(R.id.tv_roi)!!.text = "N/A"
	}

	private fun hideDummy() {
		findViewById<ProgressBar>(R.id.progress_expert_dummy)!!.visibility = View.GONE
		findViewById<ProgressBar>(R.id.progress_public_dummy)!!.visibility = View.GONE
	}

	/**
	 * With no expert picks, the left bar shows empty, the right is hidden, and both sides read
	 * N/A.
	 */
	private fun noTop() {
		findViewById<ProgressBar>(R.id.progress_expert_left)!!.visibility = View.VISIBLE
		findViewById<ProgressBar>(R.id.progress_expert_right)!!.visibility = View.GONE
		findViewById<ProgressBar>(R.id.progress_expert_left)!!.progress = 0

		findViewById<TextLockView>(R.id.tv_expert_percentage)!!.setupValue(true, "N/A", null)
		findViewById<TextLockView>(R.id.tv_expert_percentage_right)!!.setupValue(true, "N/A", null)
	}

	private fun noAll() {
		findViewById<ProgressBar>(R.id.progress_public_left)!!.visibility = View.VISIBLE
		findViewById<ProgressBar>(R.id.progress_public_right)!!.visibility = View.GONE
		findViewById<ProgressBar>(R.id.progress_public_left)!!.progress = 0

		findViewById<TextLockView>(R.id.tv_public_percentage)!!.setupValue(true, "N/A", null)
		findViewById<TextLockView>(R.id.tv_public_percentage_right)!!.setupValue(true, "N/A", null)
	}

	private fun setTop(line: Sentiment) {
		var value = line.topPercent

		// When isAwayUnderPick returns true, the bar fills with the complement, so topPercent 0.3
		// gives value 0.7 on the right bar.
		val awayUnderPick = line.isAwayUnderPick(line.topPercent)
		if (awayUnderPick)
			value = 1f - value

		// The left text always comes from topPercent and the right from 1 - topPercent; only the
		// highlight color swaps sides.
		val percent = line.topPercent.percentInt
		val homePercent = (1f - line.topPercent).percentInt

		if (awayUnderPick) {
			findViewById<TextLockView>(R.id.tv_expert_percentage)!!.setupValue(true, percent, R.color.text_gray)
			findViewById<TextLockView>(R.id.tv_expert_percentage_right)!!.setupValue(true, homePercent, R.color.tv_expert_sentiment)
		}
		else {
			findViewById<TextLockView>(R.id.tv_expert_percentage)!!.setupValue(true, percent, R.color.tv_expert_sentiment)
			findViewById<TextLockView>(R.id.tv_expert_percentage_right)!!.setupValue(true, homePercent, R.color.text_gray)
		}

		if (awayUnderPick) {
			findViewById<ProgressBar>(R.id.progress_expert_left)!!.visibility = View.GONE
			findViewById<ProgressBar>(R.id.progress_expert_right)!!.visibility = View.VISIBLE
		} else {
			findViewById<ProgressBar>(R.id.progress_expert_left)!!.visibility = View.VISIBLE
			findViewById<ProgressBar>(R.id.progress_expert_right)!!.visibility = View.GONE
		}

		// Truncates toward zero, so 0.678 becomes 67. Both bars get it, so the hidden one stays in
		// step.
		val progress = (value * 100).toInt()
		findViewById<ProgressBar>(R.id.progress_expert_left)!!.progress = progress
		findViewById<ProgressBar>(R.id.progress_expert_right)!!.progress = progress
	}

	private fun setAll(line: Sentiment) {
		// Sets the same public count that update already wrote.
		findViewById<AppCompatTextView>(R.id.tv_public_number)!!.text = "${line.allPickers}"

		var value = line.allPercent
		val awayUnderPick = line.isAwayUnderPick(line.allPercent)
		if (awayUnderPick)
			value = 1f - value

		val percent = line.allPercent.percentInt
		val homePercent = (1f - line.allPercent).percentInt

		// Unlike the expert row, public percentages get no highlight color.
		findViewById<TextLockView>(R.id.tv_public_percentage)!!.setupValue(true, percent, null)
		findViewById<TextLockView>(R.id.tv_public_percentage_right)!!.setupValue(true, homePercent, null)

		if (awayUnderPick) {
			findViewById<ProgressBar>(R.id.progress_public_left)!!.visibility = View.GONE
			findViewById<ProgressBar>(R.id.progress_public_right)!!.visibility = View.VISIBLE
		} else {
			findViewById<ProgressBar>(R.id.progress_public_left)!!.visibility = View.VISIBLE
			findViewById<ProgressBar>(R.id.progress_public_right)!!.visibility = View.GONE
		}

		// Same truncation as the expert row: 0.455 gives 45.
		val progress = (value * 100).toInt()
		findViewById<ProgressBar>(R.id.progress_public_left)!!.progress = progress
		findViewById<ProgressBar>(R.id.progress_public_right)!!.progress = progress
	}
}
