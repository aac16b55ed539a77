/*
 * Aggregates one user's picks and parlays into a betting summary and renders it as short text and
 * a styled Spannable. The init block makes a single pass over both lists, totaling net results,
 * risk and potential winnings in both bankroll and star units, counting wins, losses and pushes,
 * and noting a date. The getters only read these totals afterwards. getDescription picks stars or
 * bankroll from the first entries' beforeBankroll flag and caches its result, since the totals
 * never change after construction.
 */
package com.renvanix.model

import android.text.Spannable
import android.text.SpannableString
import com.renvanix.R
import com.renvanix.extensions.bankrollFormat
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.formatMonthDayDoWRelative
import com.renvanix.extensions.winLossColor
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanFont
import com.renvanix.util.Util
import org.joda.time.DateTime

class UserPickSummary(val user: UserHandle, private val picks: List<Pick>?, val parlays: List<Parlay>?, val isLive: Boolean = false) {
    /**
     * Caches getDescription's result and stays null until the first call.
     */
    private var _description: Spannable? = null

    private var bankrollNetResult: Float = 0f
    private var starNetResult: Float = 0f
    private var wins: Int = 0
    private var losses: Int = 0
    private var pushes: Int = 0
    /**
     * Each iteration overwrites this, so it ends up reflecting only the last entry processed, with
     * parlays processed after picks.
     */
    private var isOpen: Boolean = false

    private var bankrollRisked: Float = 0f
    private var starsRisked: Float = 0f
    private var bankrollToWin: Float = 0f
    private var starsToWin: Float = 0f

    /**
     * Set from the first pick's game start, or from the first parlay's first game time when there
     * are no picks.
     */
    private var date: DateTime? = null

    init {
        if (picks != null) {
            for (pick in picks) {
                // Only scored entries add to the net results and the record; a scored entry that
                // is none of win, loss or push changes no count.
                if (pick.isScored) {
                    bankrollNetResult += pick.bankrollNetResult ?: 0f
                    starNetResult += pick.starNetResult ?: 0f
                    if (pick.isWin)
                        wins++
                    else if (pick.isLoss)
                        losses++
                    else if (pick.isPush)
                        pushes++
                }
                isOpen = !pick.isScored

                bankrollRisked += pick.bankrollRisk ?: 0f
                starsRisked += pick.starRisk ?: 0f
                bankrollToWin += pick.bankrollToWin ?: 0f
                starsToWin += pick.starToWin ?: 0f

                if (date == null)
                    date = pick.game.startDate
            }
        }

        if (parlays != null) {
            for (parlay in parlays) {
                if (parlay.isScored) {
                    bankrollNetResult += parlay.bankrollNetResult ?: 0f
                    starNetResult += parlay.starNetResult ?: 0f
                    if (parlay.isWin)
                        wins++
                    else if (parlay.isLoss)
                        losses++
                    else if (parlay.isPush)
                        pushes++
                }
                isOpen = !parlay.isScored

                bankrollRisked += parlay.bankrollRisk ?: 0f
                // Parlays have no star risk field, so confidence counts as the stars risked and
                // confidence times factor as the stars to win; for example, confidence 2 with
                // factor 3.5 adds 7.
                starsRisked += parlay.confidence
                bankrollToWin += parlay.bankrollToWin ?: 0f
                starsToWin += parlay.confidence * parlay.factor

                if (date == null)
                    date = parlay.firstGameTime
            }
        }
    }

    /**
     * Pushes appear only when nonzero: 3 wins, 1 loss and 0 pushes give "3-1", while 2 pushes give
     * "3-1-2".
     */
    fun getRecord(): String
            = if(pushes > 0) "$wins-$losses-$pushes" else "$wins-$losses"

    fun getShortDescriptiveText(): String {
        if(isOpen)
            return Util.string(R.string.pendingpicks_lbl)
        else if(date != null)
            date?.toLocalDate()?.let { it.formatMonthDayDoWRelative }?.let {
                return it
            }
        return ""
    }

    fun getDescription(): Spannable {
        if (_description != null)
            return _description!!

        // Only the first pick and the first parlay are checked; if either has beforeBankroll true,
        // star amounts are shown instead of dollar amounts.
        val isScenario = picks?.firstOrNull()?.beforeBankroll == true || parlays?.firstOrNull()?.beforeBankroll == true

        var description: SpannableString
        if(isOpen) {
            // open picks
            val word1 = Util.string(R.string.pendingpicks_lbl)
            val risk = Util.string(R.string.risking_lbl)

            val count = (picks?.size ?: 0) + (parlays?.size ?: 0)
            val riskVal = if (isScenario) "${starsRisked.decimalOptional}★" else "$${bankrollRisked.bankrollFormat}"

            if (isLive)
                description = SpannableString("LIVE: $word1: $count $risk $riskVal")
            else
                description = SpannableString("$word1: $count $risk $riskVal")

            description.spanColor(R.color.feed_item_header_dark, 0, word1.length)
            description.spanFont("sans-serif-medium", 0, word1.length)
            // The risk value is the last part of the string, so spans starting at the length minus
            // its length cover exactly that value.
            description.spanFont("sans-serif-medium", description.length - riskVal.length)
            description.spanColor(R.color.yellow_dark, description.length - riskVal.length)
        } else {
            // settled picks
            val record = "${getRecord()}:"
            val riskVal = if (isScenario) "${starsRisked.decimalOptional}★" else "$${bankrollRisked.bankrollFormat}"
            val netResult = if (isScenario)
                // The sign picks the label and the absolute value is printed, so a net of -25
                // reads as the lost label followed by the formatted 25.
                if (starNetResult > 0) Util.string(R.string.won_lbl) + " ${Math.abs(starNetResult).decimalOptional}★"
                else if (starNetResult < 0) Util.string(R.string.lost_lbl) + " ${Math.abs(starNetResult).decimalOptional}★"
                else Util.string(R.string.push_lbl) + " ${Math.abs(starNetResult).decimalOptional}★"
            else
                if (bankrollNetResult > 0) Util.string(R.string.won_lbl) + " $${Math.abs(bankrollNetResult).bankrollFormat}"
                else if (bankrollNetResult < 0) Util.string(R.string.lost_lbl) + " $${Math.abs(bankrollNetResult).bankrollFormat}"
                else Util.string(R.string.push_lbl) + " $${Math.abs(bankrollNetResult).bankrollFormat}"

            val net = if(isScenario) starNetResult else bankrollNetResult

            if (isLive)
                description = SpannableString("LIVE Picks: $record Risked $riskVal $netResult")
            else
                description = SpannableString("$record Risked $riskVal $netResult")

            description.spanColor(R.color.feed_item_header_dark, 0, record.length)
            description.spanFont("sans-serif-medium", record.length)
            // The result text ends the string, so only it is colored, using the color winLossColor
            // gives for the net in the unit being shown.
            description.spanColor(net.winLossColor, description.length - netResult.length)
        }

        _description = description
        return _description!!
    }
}
