/*
 * Binds one BestBet into a ConstraintLayout row whose child views, looked up by id, must already
 * be inflated into it; every lookup uses !! and throws if an id is missing. update fills the team,
 * the league and time label, the pick, the ROI and the win/loss corner, then hands off to
 * setExtendedView for the expert and public sentiment figures, which in turn calls setProgress for
 * the bars and the circle image. Text, colors, drawables and visibility persist between binds, so
 * each branch resets what the other branch sets, and a reused row can be bound to a different bet.
 * The companion timeUntil builds the status or countdown text and is callable without an instance.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.addLogoWithPadding
import com.renvanix.extensions.formatDOW
import com.renvanix.extensions.formatTime
import com.renvanix.extensions.percentInt
import com.renvanix.extensions.toDaysHoursMinutes
import com.renvanix.extensions.isToday
import com.renvanix.extensions.isTomorrow
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanSize
import com.renvanix.model.BestBet
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.game.GameStatus
import com.renvanix.util.Measure
import com.renvanix.util.Util
import org.joda.time.DateTime
import org.joda.time.Minutes
import timber.log.Timber

class BestBetRowViewNew : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * When criticalLine is null the whole body is skipped, so the row keeps whatever the previous
     * bind left in it. The type argument only decides the star corner and the won/loss text.
     */
    fun update(bet: BestBet, type: BestBetType) {
        val game = bet.game
        val bestLine = bet.criticalLine

        if (bestLine != null) {
            // the pick is shown to subscribers and once the game is complete
            val showPick: Boolean = Session.user.hasBestBetsSubscription || game.isComplete

            // team
            findViewById<AppCompatTextView>(R.id.tv_team)!!.setText(game.versusShort)

            // time
            val leagueShort = game.league?.displayShort
            // leagueShort is a String?, and Kotlin's String?.plus writes a missing league as the
            // literal text null ahead of the bullet.
            val timeLabel = leagueShort + " • " + timeUntil(game)
            findViewById<AppCompatTextView>(R.id.tv_time)!!.setText(timeLabel)

            //expand rows
            Timber.d("bet.isExpanded " + bet.isExpanded + "  " + game.versusShort)
            // Expansion state is read from the bet on every bind, so the bottom section follows
            // the model and not the view. GONE also removes the section from layout.
            findViewById<ConstraintLayout>(R.id.layout_best_cell_bottom)!!.setVisibility(if (bet.isExpanded) View.VISIBLE else View.GONE)

            // pick
            if (showPick) {
                // find the favored team whatever that is
                val betText: Spannable = SpannableString((bestLine.pickTeam?.shortName?.plus(" ") ?: "") + bestLine.getPickDisplay())
                //shrink the number
                val num = betText.indexOf("(", 0, false)
                // indexOf returns -1 when there is no "(" and styling is skipped. For a text such
                // as "BOS -3.5 (-110)" num is 9, and that index is passed as the start of the size
                // and color spans.
                if (num > -1) {
                    betText.spanSize(0.85f, num)
                    betText.spanColor(R.color.text_medium_gray, num)
                }

                findViewById<AppCompatTextView>(R.id.tv_team_points)!!.setText(betText)
                // show the pick team logo
                bestLine.pickTeam?.let {
                    // The logo is added to the same text view with 20 dp of padding, converted to
                    // pixels by Measure.densityInt.
                    val tv: AppCompatTextView = findViewById<AppCompatTextView>(R.id.tv_team_points)!!
                    tv.addLogoWithPadding(it, Measure.densityInt(20));
                } ?: run {
                    // Clearing the compound drawables keeps a logo from an earlier bind from
                    // staying beside a pick that has no team.
                    findViewById<AppCompatTextView>(R.id.tv_team_points)!!.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
                }
            } else {
                // pick hidden without a subscription
                findViewById<AppCompatTextView>(R.id.tv_team_points)!!.setText(bet.pickText)
                // The logo is cleared here as well, because the same view may have shown a team
                // logo when it was last bound to a visible pick.
                findViewById<AppCompatTextView>(R.id.tv_team_points)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            // ROI
            Timber.d("roi " + bet.criticalLine.pickersROI + "  " + bet.criticalLine.roi)
            // The ROI fraction is formatted by percentInt, the same formatter the sentiment
            // percentages use.
            findViewById<AppCompatTextView>(R.id.tv_roi)!!.setText("ROI: " + bet.criticalLine.roi.percentInt)

            // sentiment data expert v all
            setExtendedView(bet)

            // Complete sets the won/loss text and makes it visible again after a ComingUp bind hid
            // it. Other types leave both views as they were.
            when (type) {
                // The image and the text color follow one three-way rule: a win is green, a loss
                // is red, and anything else, such as a push, uses the gray star and the text_push
                // color.
                BestBetType.Complete -> {
                    findViewById<ImageView>(R.id.pickStarCorner)!!.setVisibility(View.VISIBLE)
                    findViewById<ImageView>(R.id.pickStarCorner)!!.setImageResource(
                        if (bestLine.isWin) R.drawable.score_cell_corner_right_star_green
                        else if (bestLine.isLoss) R.drawable.score_cell_corner_right_star_red
                        else R.drawable.score_cell_corner_right_star_gray
                    )
                    val wonLossSt: Spannable = SpannableString(bestLine.getWinsLossText())
                    wonLossSt.spanColor(if (bestLine.isWin) R.color.green else if (bestLine.isLoss) R.color.red else R.color.text_push)
                    findViewById<AppCompatTextView>(R.id.tv_won_loss)!!.setText(wonLossSt)
                    findViewById<AppCompatTextView>(R.id.tv_won_loss)!!.setVisibility(View.VISIBLE)
                }
                // Both views are hidden so that a row last bound as Complete does not show an old
                // result on an upcoming game.
                BestBetType.ComingUp -> {
                    findViewById<AppCompatTextView>(R.id.tv_won_loss)!!.setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.pickStarCorner)!!.setVisibility(View.GONE)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Fills the expanded section: the left and right team names, optional logos, the expert and
     * public picker counts, and the split percentages, then draws the bars through setProgress.
     */
    private fun setExtendedView(bet: BestBet) {
        val nameDisplay = bet.nameDisplay

        // team left-right or top-bottom
        findViewById<AppCompatTextView>(R.id.tv_team_left)!!.setText(nameDisplay.first)
        findViewById<AppCompatTextView>(R.id.tv_team_right)!!.setText(nameDisplay.second)

        // Both logo calls use 20 dp padding, but the home call passes an extra argument of 2 that
        // the away call does not.
        if (bet.isSetLogo) {
            // show both team logos
            findViewById<AppCompatTextView>(R.id.tv_team_left)!!.addLogoWithPadding(
                bet.game.homeTeam,
                Measure.densityInt(20),
                2
            )
            findViewById<AppCompatTextView>(R.id.tv_team_right)!!.addLogoWithPadding(
                bet.game.awayTeam,
                Measure.densityInt(20)
            )
        } else {
            // Without a logo both drawables are cleared, so logos from a previous bind do not
            // carry over.
            findViewById<AppCompatTextView>(R.id.tv_team_left)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            findViewById<AppCompatTextView>(R.id.tv_team_right)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // percent
        val bestLine = bet.criticalLine
        bestLine?.let { line ->
            val topPercent: Float = line.topPercent
            val allPercent: Float = line.allPercent

            // Converts the share into the picked side's share. With topPercent 0.7 and
            // isAwayUnderPick true, topPercentRight is 0.3; with false it stays 0.7.
            val topPercentRight: Float = (if (bestLine.isAwayUnderPick) 1f - topPercent
            else topPercent).toFloat()
            // Same complement rule for the public share: allPercent 0.4 with an away or under pick
            // gives 0.6.
            val allPercentRight = (if (bestLine.isAwayUnderPick) 1 - allPercent else allPercent).toFloat()

            // The left and right labels always show the share and its complement in home-left
            // order, whatever side is picked. For 0.7 they are percentInt of 0.7 and of 0.3.
            val percentInt = topPercent.percentInt
            val percentIntRest = (1f - topPercent).percentInt
            val percentIntAll = allPercent.percentInt
            val percentIntAllRest = (1f - allPercent).percentInt

            // custom data team order home-left away-right
            findViewById<AppCompatTextView>(R.id.tv_expert_number)!!.setText("" + line.topPickers)
            findViewById<AppCompatTextView>(R.id.tv_public_number)!!.setText("" + line.allPickers)

            // home-left away-right
            findViewById<AppCompatTextView>(R.id.tv_expert_percentage)!!.setText(percentInt)
            findViewById<AppCompatTextView>(R.id.tv_expert_percentage_right)!!.setText(percentIntRest)
            findViewById<AppCompatTextView>(R.id.tv_public_percentage)!!.setText(percentIntAll)
            findViewById<AppCompatTextView>(R.id.tv_public_percentage_right)!!.setText(percentIntAllRest)

            // top expert percent
            findViewById<AppCompatTextView>(R.id.top_expert_percent)!!.setText(topPercentRight.percentInt)

            // highlight the expert percentage on the picked side
            if (bet.criticalLine.isAwayUnderPick) {
                // Both colors are set in each branch, so the highlight moves to the picked side
                // and the other side returns to gray on rebind.
                findViewById<AppCompatTextView>(R.id.tv_expert_percentage_right)!!.setTextColor(ContextCompat.getColor(context, R.color.tv_expert_sentiment))
                findViewById<AppCompatTextView>(R.id.tv_expert_percentage)!!.setTextColor(ContextCompat.getColor(context, R.color.text_gray))
            } else {
                findViewById<AppCompatTextView>(R.id.tv_expert_percentage_right)!!.setTextColor(ContextCompat.getColor(context, R.color.text_gray))
                findViewById<AppCompatTextView>(R.id.tv_expert_percentage)!!.setTextColor(ContextCompat.getColor(context, R.color.tv_expert_sentiment))
            }

            // Only the picked-side fractions are passed, so the circle and the bars show support
            // for the pick itself.
            setProgress(topPercentRight, allPercentRight, bet.criticalLine.isAwayUnderPick)
        }
    }

    /**
     * The circle image is chosen in tenths: below 0.1 gives ic_progress_0, 0.65 gives
     * ic_progress_60, values from 0.8 up to but not including 1 give ic_progress_80, and 1 or more
     * gives ic_progress_100.
     */
    private fun setProgress(sentimentTopPercent: Float, allPercent: Float, isAwayUnderPick: Boolean = false) {
        // sentiment percent circle
        // Set the correct background image
        val progressBg: Int =
            if (sentimentTopPercent < .1f) R.drawable.ic_progress_0
            else if (sentimentTopPercent < .2f) R.drawable.ic_progress_10
            else if (sentimentTopPercent < .3f) R.drawable.ic_progress_20
            else if (sentimentTopPercent < .4f) R.drawable.ic_progress_30
            else if (sentimentTopPercent < .5f) R.drawable.ic_progress_40
            else if (sentimentTopPercent < .6f) R.drawable.ic_progress_50
            else if (sentimentTopPercent < .7f) R.drawable.ic_progress_60
            else if (sentimentTopPercent < .8f) R.drawable.ic_progress_70
            else if (sentimentTopPercent < 1f) R.drawable.ic_progress_80 else R.drawable.ic_progress_100

        findViewById<AppCompatImageView>(R.id.top_progress)!!.setImageResource(progressBg)

        //team order home-left away-right
        if (isAwayUnderPick) {
            // Only the bar pair on the picked side is shown. Progress values are still written to
            // all four bars below.
            findViewById<ProgressBar>(R.id.progress_expert_left)!!.setVisibility(View.GONE)
            findViewById<ProgressBar>(R.id.progress_public_left)!!.setVisibility(View.GONE)
            findViewById<ProgressBar>(R.id.progress_expert_right)!!.setVisibility(View.VISIBLE)
            findViewById<ProgressBar>(R.id.progress_public_right)!!.setVisibility(View.VISIBLE)
        } else {
            findViewById<ProgressBar>(R.id.progress_expert_left)!!.setVisibility(View.VISIBLE)
            findViewById<ProgressBar>(R.id.progress_public_left)!!.setVisibility(View.VISIBLE)
            findViewById<ProgressBar>(R.id.progress_expert_right)!!.setVisibility(View.GONE)
            findViewById<ProgressBar>(R.id.progress_public_right)!!.setVisibility(View.GONE)
        }

        // The top percent turns gray when the picked side has less than half of the experts, for
        // example 0.45, and uses the sentiment color from 0.5 upward.
        if (sentimentTopPercent < .5f) findViewById<AppCompatTextView>(R.id.top_expert_percent)!!.setTextColor(ContextCompat.getColor(context, R.color.text_gray))
        else findViewById<AppCompatTextView>(R.id.top_expert_percent)!!.setTextColor(ContextCompat.getColor(context, R.color.tv_expert_sentiment))
        // The fraction is scaled to 0 to 100 and truncated by toInt, so 0.657 becomes 65.
        findViewById<ProgressBar>(R.id.progress_expert_left)!!.setProgress((sentimentTopPercent * 100).toInt())
        findViewById<ProgressBar>(R.id.progress_expert_right)!!.setProgress((sentimentTopPercent * 100).toInt())
        findViewById<ProgressBar>(R.id.progress_public_left)!!.setProgress((allPercent * 100).toInt())
        findViewById<ProgressBar>(R.id.progress_public_right)!!.setProgress((allPercent * 100).toInt())
    }

    companion object {
        /**
         * Checks run in order: a start already past shows a status label; otherwise tomorrow shows
         * the tomorrow label plus the time; today shows "In " plus a countdown; and any other day
         * shows the weekday plus the time. Because the past check comes first, a game today that
         * has already started shows its status.
         */
        fun timeUntil(game: Game): String {
            // Any status not listed, including one not yet updated after the start time, falls to
            // "In Progress".
            val timeLabel = if (game.startDate.isBeforeNow) when (game.status) {
                GameStatus.Complete -> {
                    "Complete"
                }
                GameStatus.Halftime -> {
                    Util.string(R.string.halftime_lbl)
                }
                GameStatus.Postponed -> {
                    Util.string(R.string.postponed_acronym_lbl)
                }
                GameStatus.Suspended -> {
                    Util.string(R.string.suspended_lbl)
                }
                GameStatus.Delayed -> {
                    Util.string(R.string.delayed_lbl)
                }
                else -> {
                    "In Progress"
                }
            }
            else if (game.startDate.isTomorrow) {
                Util.string(R.string.tomorrow_lbl) + " " + game.startDate.formatTime
            } else if (game.startDate.isToday) {
                // minutesBetween counts whole minutes only, so a start 95.5 minutes away passes 95
                // to toDaysHoursMinutes.
                val minutesUntil = Minutes.minutesBetween(DateTime.now(), game.startDate)
                "In " + (minutesUntil.minutes).toLong().toDaysHoursMinutes
            } else {
                game.startDate.formatDOW + " " + game.startDate.formatTime
            }
            return timeLabel
        }
    }

}
