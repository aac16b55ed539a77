/*
 * Fills one ticket row with a pick's line label, risked amount and result text, in stars for picks
 * made before the bankroll and in dollars otherwise. The text colour and result wording come from
 * the pick's scoring state (unscored, win, loss, or otherwise push), and the bet amount at the
 * front is coloured separately. When linkable, a double click opens the pick's discussion.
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
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.starIcon
import com.renvanix.model.FeedItem
import com.renvanix.model.Game
import com.renvanix.model.Pick
import com.renvanix.ui.feeds.DiscussionDetailActivity
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

class TicketPickRow : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The getter runs findViewById on every access, and the !! throws if the inflated layout has
     * no view with this id.
     */
    private val riskedView: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.riskedView)!!
    private val resultView: AppCompatTextView get() = findViewById<AppCompatTextView>(R.id.resultView)!!

    fun updateWith(pick: Pick, game: Game, linkable: Boolean) {
        // Runs before any pick field is read, so every label below is built after the pick has
        // been given this game.
        pick.updateGame(game)

        // riskedView
        val risked = pick.line.getTicketLabel(pick.lineSelection, false)

        // amount risked, in stars before the bankroll existed, otherwise in dollars
        val betAmt = if (pick.beforeBankroll) "${pick.starRisk?.decimalOptional}★"
        else "$" + (pick.bankrollRisk ?: 0f).bankrollFormat

        // Before the bankroll only the label is shown; otherwise it is prefixed with "S " and
        // starIcon gets the star risk rounded to an Int, with a null risk passed as 0.
        if (pick.beforeBankroll) riskedView.text = risked
        else {
            riskedView.text = "S $risked"
            riskedView.starIcon(R.style.iconTextDarkGrey, pick.starRisk?.roundToInt() ?: 0)
        }

        // resultView
        val resultTxt: SpannableString
        // Branch order matters: unscored first, then win, then loss, and any scored pick that is
        // neither falls through to the push text.
        if (!pick.isScored) {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.text_medium_gray))
            val toWinAmt = if (pick.beforeBankroll) "${pick.starToWin?.decimalOptional}★"
            else "$" + pick.bankrollToWin?.bankrollFormat
            resultTxt = SpannableString(
                    "$betAmt ${context.getString(R.string.win_lbl).lowercase(Locale.getDefault())} $toWinAmt")
        } else if (pick.isWin) {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.green))
            val wonAmt = if (pick.beforeBankroll) "${pick.starNetResult?.decimalOptional}★"
            else "$" + (pick.bankrollNetResult ?: 0f).bankrollFormat
            resultTxt = SpannableString("$betAmt ${context.getString(R.string.won_lbl)} $wonAmt")
        } else if (pick.isLoss) {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.red))
            // The loss amount is shown as an absolute value, so a net result of -5 is rendered as
            // 5 after the "lost" label.
            val lostAmt = if (pick.beforeBankroll) abs(pick.starNetResult ?: 0f).decimalOptional + "★"
            else "$" + abs(pick.bankrollNetResult ?: 0f).bankrollFormat
            resultTxt = SpannableString("$betAmt ${context.getString(R.string.lost_lbl)} $lostAmt")
        } else {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.text_push))
            resultTxt = SpannableString("$betAmt ${context.getString(R.string.push_lbl)}")
        }

        // colour the bet amount and the following space
        resultTxt.spanColor(
                if (pick.isScored) R.color.text_medium_gray else R.color.yellow_dark, 0,
                betAmt.length + 1)
        // The span runs from 0 to betAmt.length + 1, so for a five-character betAmt it covers
        // indexes 0 to 5 and stops before the result label.
        resultView.text = resultTxt

        // When not linkable, the listener is cleared and clickability is turned off, so the row
        // ignores taps instead of keeping a listener from an earlier call.
        if (linkable) setDoubleClickListener(View.OnClickListener {
            DiscussionDetailActivity.open(FeedItem(pick), context)
        }) else {
            setOnClickListener(null)
            isClickable = false
        }
        // Passing 0 as the end drawable removes it, so only in-play lines show the live marker.
        riskedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (pick.line.isInPlay) R.drawable.line_live else 0, 0)
    }
}
