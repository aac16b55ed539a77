/*
 * Shows a whole parlay as a ticket row: a header with the leg count and odds, a result line, an
 * optional one-line summary of the legs for one game, and an optional link to the parlay's
 * discussion. Amounts come in one of two modes picked by beforeBankroll: star units derived from
 * confidence, or dollar bankroll figures. The result line opens with a stake prefix whose length
 * later sets the range of the first color span. summaryText builds the summary and colors each
 * scored leg by its outcome. Each call resets visibility and click state so reused rows stay
 * consistent.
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
import com.renvanix.model.Parlay
import com.renvanix.ui.feeds.DiscussionDetailActivity
import java.util.Locale
import kotlin.math.abs

class TicketParlayRow : LinearLayout {

    // Matches parenthesized parts of a leg label, which are dropped in the summary
    private val regex = "\\([^\\)]*\\)".toRegex()

    /**
     * Each view is looked up on every access, so these ids must exist before updateWith is called.
     */
    private val riskedView: AppCompatTextView
        get() = findViewById<AppCompatTextView>(R.id.riskedView)!!

    private val resultView: AppCompatTextView
        get() = findViewById<AppCompatTextView>(R.id.resultView)!!

    private val summaryView: AppCompatTextView
        get() = findViewById<AppCompatTextView>(R.id.summaryView)!!

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun updateWith(parlay: Parlay, summary: Boolean, game: Game?, linkable: Boolean) {
        val count = context.getString(R.string.xteamparlay_lbl, parlay.legs.size.toString())
        // Stake prefix of the result line, either confidence with a star or the bankroll risk
        // after a dollar sign.
        val stars = if (parlay.beforeBankroll) "${parlay.confidence.decimalOptional}★" else "$${parlay.bankrollRisk?.bankrollFormat}"

        when (parlay.beforeBankroll) {
            true -> riskedView.text = "$count (${parlay.oddsDisplay})"
            else -> {
                riskedView.text = "S $count (${parlay.oddsDisplay})"
                // In bankroll mode the header gains an "S " prefix and confidence is passed to
                // starIcon.
                riskedView.starIcon(R.style.iconTextDarkGrey, parlay.confidence)
            }
        }

        val text = if (!parlay.isScored) {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.text_medium_gray))
            // Pending star payout is confidence times factor; for example, confidence 2 and factor
            // 3.5 give 7.0 before formatting.
            val risk = if (parlay.beforeBankroll) "${(parlay.confidence * parlay.factor).decimalOptional}★" else "$${parlay.bankrollToWin?.bankrollFormat}"
            SpannableString("$stars ${context.getString(R.string.win_lbl).lowercase(Locale.getDefault())} $risk")
        }
        else if (parlay.isWin) {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.green))
            // A missing bankroll net result is shown as 0.
            val risk = if (parlay.beforeBankroll) "${parlay.starNetResult?.decimalOptional}★" else "$${(parlay.bankrollNetResult ?: 0.0f).bankrollFormat}"
            SpannableString("$stars ${context.getString(R.string.won_lbl)} $risk")
        }
        else if (parlay.isLoss) {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.red))
            // abs makes the loss amount positive, since the "lost" label already carries the sign.
            val risk = if (parlay.beforeBankroll) "${abs(parlay.starNetResult ?: 0.0f).decimalOptional}★" else "$${abs(parlay.bankrollNetResult ?: 0.0f).bankrollFormat}"
            SpannableString("$stars ${context.getString(R.string.lost_lbl)} $risk")
        }
        else {
            resultView.setTextColor(ContextCompat.getColor(context, R.color.text_push))
            // A push shows the stake again after the label, with a literal dollar sign before it.
            SpannableString("$stars ${context.getString(R.string.push_lbl)} $$stars")
        }

        val color = if (!parlay.isScored) R.color.yellow_dark else R.color.text_medium_gray
        // The range covers the stake prefix and the space after it; for example, "5★ win 7★"
        // colors the first three characters.
        text.spanColor(color, 0, stars.length + 1)
        resultView.text = text

        if (summary) {
            summaryView.visibility = View.VISIBLE
            summaryView.text = summaryText(parlay, game)
        }
        else {
            // GONE also removes the summary's space from the layout.
            summaryView.visibility = View.GONE
        }

        when (linkable) {
            // The double-click opens the parlay wrapped in a FeedItem in the discussion screen.
            true -> setDoubleClickListener(View.OnClickListener { DiscussionDetailActivity.open(FeedItem(parlay), context) })
            else -> {
                setOnClickListener(null)
                isClickable = false
            }
        }
    }

    /**
     * Returns an empty string when no game is given.
     */
    private fun summaryText(parlay: Parlay, game: Game?): SpannableString {
        if (game != null) {
            var shortLbl = ""
            // At most two of the legs on this game are listed.
            val results = parlay.legs.filter { it.game.id == game.id }.take(2)
            // The "more" suffix appears when only one leg matches or the parlay has more than two
            // legs; for example, 4 legs with 2 matching gives " | 2 more".
            val isMore = results.size == 1 || parlay.legs.size > 2
            val common = results.joinToString(" | ") { it.getTicketLabel().toString().replace(regex, "") }
            if (isMore) {
                shortLbl = " | ${parlay.legs.size - results.size} ${context.getString(R.string.more_lbl)}"
            }
            val text = SpannableString("$common$shortLbl")

            // Color each scored leg's label up to the next separator
            var lastIndex = 0
            results.forEach {
                if (it.isScored) {
                    // Searching from lastIndex finds the separator that ends this leg's label.
                    val barIndex = text.indexOf(" |", startIndex = lastIndex)
                    when {
                        it.isWin -> text.spanColor(R.color.green, lastIndex, if (barIndex == -1) text.length else barIndex)
                        it.isLoss -> text.spanColor(R.color.red, lastIndex, if (barIndex == -1) text.length else barIndex)
                        else -> text.spanColor(R.color.text_push, lastIndex, if (barIndex == -1) text.length else barIndex)
                    }

                    // Adding 2 skips the " |" separator so the next span starts at the following
                    // label.
                    lastIndex = barIndex + 2
                }
            }

            if (isMore) {
                // The "more" suffix is appended last, so coloring starts at the last separator to
                // cover only that suffix.
                text.spanColor(R.color.text_light_gray, text.lastIndexOf(" |"))
            }

            return text
        }

        return SpannableString("")
    }
}
