/*
 * Each best bet is rendered as a compact row: matchup, league with a start or status label, the
 * pick on the right, and a trailing result or date area. timeUntil builds the left-bottom label
 * from the game's start time and status. update fills every label in place and takes the bet's
 * critical line as its source for the pick and the result. Only a subscriber, or anyone once the
 * game is complete, sees the actual pick with its team logo; other users see the bet's pickText
 * instead.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.renvanix.R
import com.renvanix.extensions.formatDOW
import com.renvanix.extensions.formatTime
import com.renvanix.extensions.todayTomorrowWeekDayMonthDay
import com.renvanix.extensions.toDaysHoursMinutes
import com.renvanix.extensions.isToday
import com.renvanix.extensions.isTomorrow
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanSize
import com.renvanix.extensions.addLogoFor
import com.renvanix.model.BestBet
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.game.GameStatus
import com.renvanix.ui.global.PickScoreCornerView
import com.renvanix.util.Measure
import com.renvanix.util.Util
import org.joda.time.DateTime
import org.joda.time.Minutes

class BestBetRowView : FrameLayout {

    constructor (context: Context) : super(context)
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    companion object {
        // The checks run in order: past start, then tomorrow, then today, then later. A game
        // already started reports its status, with any status not listed shown as "In Progress". A
        // game starting 135 minutes from now today gets "In " followed by 135 passed through
        // toDaysHoursMinutes. A later game gets its weekday and time.
        fun timeUntil(game: Game): String {
            return if (game.startDate.isBeforeNow) {
                when(game.status) {
                    GameStatus.Complete -> "Complete"
                    GameStatus.Halftime -> Util.string(R.string.halftime_lbl)
                    GameStatus.Postponed -> Util.string(R.string.postponed_acronym_lbl)
                    GameStatus.Suspended -> Util.string(R.string.suspended_lbl)
                    GameStatus.Delayed -> Util.string(R.string.delayed_lbl)
                    else -> "In Progress"
                }
            } else if (game.startDate.isTomorrow) {
                "${Util.string(R.string.tomorrow_lbl)} ${game.startDate.formatTime}"
            } else if (game.startDate.isToday) {
                val dt = DateTime.now()
                val minutes = Minutes.minutesBetween(dt, game.startDate)
                "In ${minutes.minutes.toLong().toDaysHoursMinutes}"
            } else {
                "${game.startDate.formatDOW} ${game.startDate.formatTime}"
            }
        }
    }

    fun update(bet: BestBet, type: BestBetType) {
        val game = bet.game
        // A bet without a critical line leaves every view as it was, including any content from an
        // earlier bind.
        val criticalLine = bet.criticalLine ?: return
        // A completed game shows its full pick even to users without a subscription.
        val full = Session.user.hasBestBetsSubscription || game.isComplete

        // Views
        findViewById<AppCompatTextView>(R.id.labelTopLeft)!!.text = game.versusShort
        val shortLeagueAbbr = game.league?.displayShort
        findViewById<AppCompatTextView>(R.id.labelBottomLeft)!!.text = "$shortLeagueAbbr • ${timeUntil(game)}"

        // Right side
        if (full) {
            // The short name gets a trailing space so it separates from the pick text. With no
            // pick team, the prefix is empty.
            val rightName = criticalLine.pickTeam?.shortName?.let { "$it " } ?: ""
            val right = SpannableString("$rightName${criticalLine.getPickDisplay()}")
            // If the pick display contains a "(", the text from the first one onward is shrunk to
            // 85% and turned medium gray. Without a "(", the text keeps one style.
            val lineIx = right.indexOf("(")
            if (lineIx > -1) {
                right.spanSize(0.85F, lineIx)
                right.spanColor(R.color.text_medium_gray, lineIx)
            }
            findViewById<AppCompatTextView>(R.id.labelTopRight)!!.text = right

            // With a pick team, a 20dp logo is added. Otherwise the drawables are cleared so a
            // logo set by an earlier update does not stay.
            criticalLine.pickTeam?.let {
                findViewById<AppCompatTextView>(R.id.labelTopRight)!!.addLogoFor(it, Measure.densityInt(20))
            } ?: findViewById<AppCompatTextView>(R.id.labelTopRight)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            findViewById<AppCompatTextView>(R.id.labelTopRight)!!.text = bet.pickText
            findViewById<AppCompatTextView>(R.id.labelTopRight)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // Tailing
        when (type) {
            BestBetType.Complete -> {
                findViewById<PickScoreCornerView>(R.id.pickStarCorner)!!.isVisible = true
                // The same win, loss or other outcome picks a green, red or gray star here and a
                // matching text color below, so the corner and the record text always agree.
                val star = when {
                    criticalLine.isWin -> R.drawable.score_cell_corner_right_star_green
                    criticalLine.isLoss -> R.drawable.score_cell_corner_right_star_red
                    else -> R.drawable.score_cell_corner_right_star_gray
                }
                findViewById<PickScoreCornerView>(R.id.pickStarCorner)!!.setImageResource(star)

                // Text
                val winsLabel = SpannableString(criticalLine.getWinsLossText()).also {
                    it.spanColor(when {
                        criticalLine.isWin -> R.color.green
                        criticalLine.isLoss -> R.color.red
                        else -> R.color.text_push
                    })
                }
                findViewById<AppCompatTextView>(R.id.labelBottomRight)!!.text = winsLabel
            }
            BestBetType.ComingUp -> {
                findViewById<AppCompatTextView>(R.id.labelBottomRight)!!.text = "${game.startDate.todayTomorrowWeekDayMonthDay} ${game.startDate.formatTime}"
                findViewById<PickScoreCornerView>(R.id.pickStarCorner)!!.isVisible = false
            }
            else -> {}
        }
    }
}
