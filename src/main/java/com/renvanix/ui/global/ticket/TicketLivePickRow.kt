/*
 * Summarises the user's in-play picks and parlays for one game in two rows, pending and graded.
 * updateWith clears the running totals and sums every pick and parlay into them. It then writes
 * each row's count label, visibility and result text from those totals, and finally sets clicks
 * that open the pick summary. The totals live in public fields shared by the private steps, so
 * each step's text depends on the steps before it in updateWith.
 */
package com.renvanix.ui.global.ticket

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.bankrollFormat
import com.renvanix.extensions.spanColor
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.ui.picks.PickSummaryActivity
import kotlin.math.absoluteValue
import timber.log.Timber

class TicketLivePickRow : LinearLayout {


    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    }

    /**
     * Running totals for the current game: pending items feed the at-risk, to-win and pending
     * count fields, and graded items feed the risked, net, graded and win/loss/push counts.
     */
    var bankrollStillAtRisk: Float = 0f
    var bankrollRisked: Float = 0f
    var pendingPicksCount: Int = 0
    var gradedPicksCount: Int = 0
    var winsCount: Int = 0
    var lossesCount: Int = 0
    var pushesCount: Int = 0
    var isInProgress: Boolean = false
    var potentialBankrollWin: Float = 0f
    var netBankroll: Float = 0f

    /**
     * Ids of parlays already summed during the current update; reset clears it.
     */
    private val parlaysCountedIds = mutableListOf<Long>()

    //function to set data in the the view
    fun updateWith(game: Game) {
        // reset must come before the sums because the row may be rebound to another game, and
        // setGradedPicksRow runs after setPendingPicksRow, so its green or red result color is the
        // last one set.
        init(game)
        reset()
        updateSectionValues(game)
        Timber.d("gradedPicksCount $gradedPicksCount pendingPicksCount $pendingPicksCount")
        setPendingPicksCount()
        setPendingPicksRow()
        setGradedPicksCount()
        setGradedPicksRow()
        setOnClicks(game)
    }

    /**
     * Chooses the header text by whether the game is a live pool.
     */
    private fun init(game: Game) {
        val riskedHeader = findViewById<AppCompatTextView>(R.id.riskedView)!!
        riskedHeader.text = if (game.isLivePool)
            resources.getString(R.string.in_play_pool_summary)
        else
            resources.getString(R.string.in_play_summary)
    }

    private fun reset() {
        bankrollRisked = 0f
        bankrollStillAtRisk = 0f
        potentialBankrollWin = 0f
        netBankroll = 0f
        pendingPicksCount = 0
        gradedPicksCount = 0
        winsCount = 0
        lossesCount = 0
        pushesCount = 0
        isInProgress = false
        parlaysCountedIds.clear()
    }

    private fun updateSectionValues(game: Game) {
        setPicksData(game)
        setParlaysData(game)
    }

    private fun setParlaysData(game: Game) {
        // Parlays whose id is already in parlaysCountedIds are skipped; the filter is evaluated
        // once, before the loop records each id.
        val parlays = game.myInPlayParlays.filterNot { parlaysCountedIds.contains(it.id) }
        parlays.forEach {
            parlaysCountedIds.add(it.id)
            // A scored parlay that is not a win, loss or push still counts as graded and adds its
            // net result, but raises none of the three record counts; null amounts add 0.
            if (!it.isScored) {
                bankrollStillAtRisk += it.bankrollRisk ?: 0f
                potentialBankrollWin += it.bankrollToWin ?: 0f
                pendingPicksCount++
            } else {
                bankrollRisked += it.bankrollRisk ?: 0f
                netBankroll += it.bankrollNetResult ?: 0f
                gradedPicksCount++
                if (it.isWin) {
                    winsCount++
                } else if (it.isLoss) {
                    lossesCount++
                } else if (it.isPush) {
                    pushesCount++
                }
            }
        }
    }

    /**
     * Same split as the parlays: unscored picks add to the pending totals and scored ones to the
     * graded totals, with null amounts counted as 0.
     */
    private fun setPicksData(game: Game) {
        game.myInPlayPicks.forEach {

            if (!it.isScored) {
                bankrollStillAtRisk += it.bankrollRisk ?: 0f
                potentialBankrollWin += it.bankrollToWin ?: 0f
                pendingPicksCount++
            } else {
                bankrollRisked += it.bankrollRisk ?: 0f
                netBankroll += it.bankrollNetResult ?: 0f
                gradedPicksCount++
                Timber.d("setPicksData: ${it.isWin}  ${it.isLoss}  ${it.isPush}")
                if (it.isWin) {
                    winsCount++
                } else if (it.isLoss) {
                    lossesCount++
                } else if (it.isPush) {
                    pushesCount++
                }
            }


        }
    }

    private fun setGradedPicksRow() {
        // Uses the absolute net, so nets of -25 and +25 format the same; only the won or lost
        // label and the color show the sign.
        val amountWonOrLoss = "$" + netBankroll.absoluteValue.bankrollFormat

        // Win - Loss - Push column
        var gptHeaderStr = getGetWinLossAndPush() + "  |  "

        // Total risked Column
        gptHeaderStr += getGetRisked() + "  |  "

        var colorIndex: Int
        // A net of exactly 0 is not a win, so an even result is labelled lost and colored red.
        gptHeaderStr += if (isOverAllWin()) {
            findViewById<View>(R.id.gradedLivePickRow)!!.also {
                it.findViewById<AppCompatTextView>(R.id.resultView)!!
                        .setTextColor(ContextCompat.getColor(context, R.color.green))
            }
            context.getString(R.string.won_lbl) + ": "
        } else {
            findViewById<View>(R.id.gradedLivePickRow)!!.also {
                it.findViewById<AppCompatTextView>(R.id.resultView)!!
                        .setTextColor(ContextCompat.getColor(context, R.color.red))
            }
            context.getString(R.string.lost_lbl) + ": "
        }

        gptHeaderStr += " $amountWonOrLoss"
        // The gray span covers everything before the amount, leaving only the dollar amount in the
        // row's green or red color; a 20-character string ending in a 6-character amount is grayed
        // from 0 to 14.
        colorIndex = gptHeaderStr.length

        // Gray out everything before the amount
        val pointsSpannable = SpannableString(gptHeaderStr).also { it ->
            it.spanColor(R.color.text_medium_gray, 0, colorIndex - amountWonOrLoss.length)
        }
        findViewById<View>(R.id.gradedLivePickRow)!!.also { it ->
            it.findViewById<AppCompatTextView>(R.id.resultView)!!.also { it.text = pointsSpannable }
        }

    }

    private fun setPendingPicksRow() {

        val atRiskLabelStr = "${context.getString(R.string.atrisk_lbl)}: "

        // Reset pending results text view color
        findViewById<AppCompatTextView>(R.id.resultView)!!
                .setTextColor(ContextCompat.getColor(context, R.color.text_medium_gray))

        // At Risk Column
        val totalToWinStr = "${context.getString(R.string.to_win_lbl)}: $" + potentialBankrollWin.bankrollFormat
        val atRiskStr = atRiskLabelStr + "$" + (bankrollStillAtRisk.bankrollFormat)
        val atRiskAndToWinStr = "$atRiskStr | $totalToWinStr"
        val atRiskAndWinSpannable = SpannableString(atRiskAndToWinStr).also {
            // With a 9-character label, the dollar sign and a 5-character amount, atRiskStr is 15
            // long and the span runs from 9 to 16, covering the amount and the space after it.
            it.spanColor(R.color.yellow_dark, atRiskLabelStr.length, atRiskStr.length + 1)
        }
        findViewById<View>(R.id.pendingLivePickRow)!!.also { it ->
            it.findViewById<AppCompatTextView>(R.id.resultView)!!.also { it ->
                it.text = atRiskAndWinSpannable
            }
        }

    }

    private fun setGradedPicksCount() {
        // The graded row is hidden when nothing is graded, though its label text is still set.
        findViewById<View>(R.id.gradedLivePickRow)!!.setVisibility(if (gradedPicksCount == 0) GONE else VISIBLE)
        findViewById<View>(R.id.gradedLivePickRow)!!.also { it ->
            it.findViewById<AppCompatTextView>(R.id.riskedView)!!.also { it ->
                it.text = "$gradedPicksCount Graded:"
            }
        }

    }

    private fun setPendingPicksCount() {
        findViewById<View>(R.id.pendingLivePickRow)!!.setVisibility(if (pendingPicksCount == 0) GONE else VISIBLE)
        findViewById<View>(R.id.pendingLivePickRow)!!.also { it ->
            it.findViewById<AppCompatTextView>(R.id.riskedView)!!.also { it ->
                it.text = "$pendingPicksCount Pending:"
            }
        }

    }

    // Function to check if the user is ahead overall
    // * True: win
    // * False: loss
    private fun isOverAllWin(): Boolean {
        return netBankroll > 0
    }

    // Function to get formatted risked amount text
    private fun getGetRisked(): String {
        // The risked amount is formatted without the dollar prefix that the other amounts carry.
        return "${context.getString(R.string.bet_lbl)}: ${bankrollRisked.bankrollFormat}"
    }

    // Function to get the win-loss-push record text
    private fun getGetWinLossAndPush(): String {
        return "$winsCount-$lossesCount-$pushesCount"
    }

private fun setOnClicks(game: Game) {
    // With no daily picks the method returns before setting listeners, so any listeners set
    // earlier on these rows stay in place.
    if (Session.user.dailyPicks.isNullOrEmpty())
        return
    // Only the first daily picks entry supplies the user and game date, with the user falling back
    // to the session user; both rows open the same live summary of this game's picks and parlays.
    val picks = Session.user.dailyPicks?.first()
    findViewById<View>(R.id.pendingLivePickRow)!!.setOnClickListener {
        PickSummaryActivity.open(it.context, picks?.user ?: Session.user, picks?.gameDate?.toLocalDate(), picks = game.myInPlayPicks, parlays = game.myInPlayParlays, isLive = true)
    }
    findViewById<View>(R.id.gradedLivePickRow)!!.setOnClickListener {
        PickSummaryActivity.open(it.context, picks?.user ?: Session.user, picks?.gameDate?.toLocalDate(), picks = game.myInPlayPicks, parlays = game.myInPlayParlays, isLive = true)
    }


}
}
