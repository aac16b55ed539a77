/*
 * Fills one game-sentiment row: team and line labels, scope label, expert ("top") and public
 * ("all") picker counts, a home/away percentage split with a progress bar for each group, and a
 * ROI line. Callers pass a Sentiment, its Game and the subscription flag to update. update looks
 * up every child by id on each call, so the inflated layout must contain all of them, since each
 * `!!` throws otherwise. For subscribers, each group gets real figures from setTop/setAll, or
 * noTop/noAll when its picker count is not above zero; others see locked values.
 */
package com.renvanix.ui.game.sentiments

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.percentInt
import com.renvanix.model.Game
import com.renvanix.model.Sentiment
import com.renvanix.ui.game.sentimentDetails.SentimentDetailsActivity
import com.renvanix.ui.global.TextLockView
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import timber.log.Timber

class GameSentimentView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    /**
     * Can be called again on the same view, since each call rewrites every label, bar and lock it
     * touches.
     */
    fun update(
        bet: Sentiment,
        game: Game,
        isSubscribed: Boolean,
        isDetailView: Boolean = false
    ) {
        // The detail branch sets no click listener.
        if (isDetailView) {
            findViewById<AppCompatTextView>(R.id.tv_team_away)!!.visibility = GONE
            findViewById<AppCompatTextView>(R.id.tv_team_home)!!.visibility = GONE
            findViewById<AppCompatTextView>(R.id.tv_line_type)!!
                .text = bet.nameDisplayDetails(game)
        } else {
            // The listener captures this call's isSubscribed and bet. A later list-mode update
            // replaces it.
            setOnClickListener {
                if (isSubscribed) {
                    SentimentDetailsActivity.open(game, bet.lineType, bet.scopeType, context)
                } else {
                    StoreActivity.open(it.context, StoreTab.Onside)
                }
            }
            // The pair is ordered away first, home second, matching the two labels below.
            val nameDisplay = bet.nameDisplay(game)
            findViewById<AppCompatTextView>(R.id.tv_team_away)!!.text = nameDisplay.first
            findViewById<AppCompatTextView>(R.id.tv_team_home)!!.text = nameDisplay.second
            findViewById<AppCompatTextView>(R.id.tv_line_type)!!.text =
                bet.lineType.getNameSentiment(game)
        }
        findViewById<AppCompatTextView>(R.id.tv_game)!!.text = bet.scopeType.label(game)
        // Counts of zero or below show "N/A".
        findViewById<AppCompatTextView>(R.id.tv_expert_number)!!.text =
            "${if (bet.topPickers > 0) bet.topPickers.toString() else "N/A"}"
        findViewById<AppCompatTextView>(R.id.tv_public_number)!!.text =
            "${if (bet.allPickers > 0) bet.allPickers.toString() else "N/A"}"

        // hideDummy runs only here, so for non-subscribers the dummy progress bars keep whatever
        // visibility the layout gives them.
        if (isSubscribed) {
            hideDummy()
            if (bet.topPickers > 0) {
                setTop(bet)
            } else {
                noTop()
            }
            // setAll rewrites tv_public_number with the same count already set above.
            if (bet.allPickers > 0) setAll(bet)
            else noAll()
        } else {
            // Passing false with null text and colour puts each of the four percentage labels into
            // its locked state.
            findViewById<TextLockView>(R.id.tv_expert_home)!!.setupValue(isSubscribed, null, null)
            findViewById<TextLockView>(R.id.tv_public_home)!!.setupValue(isSubscribed, null, null)
            findViewById<TextLockView>(R.id.tv_public_away)!!.setupValue(isSubscribed, null, null)
            findViewById<TextLockView>(R.id.tv_expert_away)!!.setupValue(isSubscribed, null, null)
        }

        // The log prints pickersROI, but the label shows roi.
        if (bet.topPickers > 0) {
            Timber.d("bet.pickersROI " + bet.pickersROI)
            findViewById<AppCompatTextView>(R.id.tv_roi)!!.text =
                "TOP ROI: ${bet.roi.percentInt}"
        } else {
            findViewById<AppCompatTextView>(R.id.tv_roi)!!.text =
                "N/A"
        }
    }

    private fun hideDummy() {
        findViewById<ProgressBar>(R.id.progress_expert_dummy)!!.visibility = GONE
        findViewById<ProgressBar>(R.id.progress_public_dummy)!!.visibility = GONE
    }

    /**
     * The left bar is shown empty and the right one hidden, so the row still shows a track. Both
     * expert labels read "N/A" in gray.
     */
    private fun noTop() {
        findViewById<ProgressBar>(R.id.progress_expert_left)!!.visibility = VISIBLE
        findViewById<ProgressBar>(R.id.progress_expert_right)!!.visibility = GONE
        findViewById<ProgressBar>(R.id.progress_expert_left)!!.progress = 0
        findViewById<TextLockView>(R.id.tv_expert_home)!!.setupValue(
            true,
            "N/A",
            R.color.text_gray
        )
        findViewById<TextLockView>(R.id.tv_expert_away)!!.setupValue(
            true,
            "N/A",
            R.color.text_gray
        )
    }

    /**
     * This is the public-group counterpart of noTop, with the same bar and label handling.
     */
    private fun noAll() {
        findViewById<ProgressBar>(R.id.progress_public_left)!!.visibility = VISIBLE
        findViewById<ProgressBar>(R.id.progress_public_right)!!.visibility = GONE
        findViewById<ProgressBar>(R.id.progress_public_left)!!.progress = 0
        findViewById<TextLockView>(R.id.tv_public_home)!!.setupValue(
            true,
            "N/A",
            R.color.text_gray
        )
        findViewById<TextLockView>(R.id.tv_public_away)!!.setupValue(
            true,
            "N/A",
            R.color.text_gray
        )
    }

    /**
     * topPercent is treated as the home fraction in the 0..1 range. The home label gets topPercent
     * and the away label gets 1 - topPercent. isAwayUnderPick decides which side is highlighted
     * and which bar is used. Example: topPercent 0.3 with isAwayUnderPick true gives percent 0.7.
     * The away label takes the sentiment colour, the right bar is shown, and progress is 70.
     */
    private fun setTop(line: Sentiment) {
        val topPercent = line.topPercent
        val isAway = line.isAwayUnderPick(topPercent)
        // share of the picked side, used for both progress bars
        val percent = if (isAway) 1 - topPercent else topPercent
        val homePercent = topPercent.percentInt
        val awayPercent = (1 - topPercent).percentInt
        if (isAway) {
            findViewById<TextLockView>(R.id.tv_expert_home)!!.setupValue(
                true,
                homePercent,
                R.color.text_gray
            )
            findViewById<TextLockView>(R.id.tv_expert_away)!!.setupValue(
                true,
                awayPercent,
                R.color.tv_expert_sentiment
            )
        } else {
            findViewById<TextLockView>(R.id.tv_expert_home)!!.setupValue(
                true,
                homePercent,
                R.color.tv_expert_sentiment
            )
            findViewById<TextLockView>(R.id.tv_expert_away)!!.setupValue(
                true,
                awayPercent,
                R.color.text_gray
            )
        }

        // Only one of the two bars is visible at a time: the right bar for an away pick, the left
        // otherwise.
        if (isAway) {
            findViewById<ProgressBar>(R.id.progress_expert_left)!!.visibility = GONE
            findViewById<ProgressBar>(R.id.progress_expert_right)!!.visibility = VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progress_expert_left)!!.visibility = VISIBLE
            findViewById<ProgressBar>(R.id.progress_expert_right)!!.visibility = GONE
        }

        // Both bars get the same value, so whichever is visible is correct. Multiplying by 100 and
        // calling toInt truncates, so 0.685 becomes 68.
        findViewById<ProgressBar>(R.id.progress_expert_left)!!.progress = (percent * 100).toInt()
        findViewById<ProgressBar>(R.id.progress_expert_right)!!.progress = (percent * 100).toInt()
    }

    /**
     * Works like setTop on the public figures, but both labels get a null colour, so neither side
     * is highlighted.
     */
    private fun setAll(line: Sentiment) {
        findViewById<AppCompatTextView>(R.id.tv_public_number)!!.text =
            line.allPickers.toString()

        val allPercent = line.allPercent
        val isAway = line.isAwayUnderPick(allPercent)
        // share of the picked side, used for both progress bars
        val percent = if (isAway) 1 - allPercent else allPercent
        val homePercent = allPercent.percentInt
        val awayPercent = (1 - allPercent).percentInt

        findViewById<TextLockView>(R.id.tv_public_home)!!.setupValue(true, homePercent, null)
        findViewById<TextLockView>(R.id.tv_public_away)!!.setupValue(true, awayPercent, null)

        // As for the expert group, the right bar is shown for an away pick and the left bar
        // otherwise.
        if (isAway) {
            findViewById<ProgressBar>(R.id.progress_public_left)!!.visibility = GONE
            findViewById<ProgressBar>(R.id.progress_public_right)!!.visibility = VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progress_public_left)!!.visibility = VISIBLE
            findViewById<ProgressBar>(R.id.progress_public_right)!!.visibility = GONE
        }
        findViewById<ProgressBar>(R.id.progress_public_left)!!.progress = (percent * 100).toInt()
        findViewById<ProgressBar>(R.id.progress_public_right)!!.progress = (percent * 100).toInt()
    }
}
