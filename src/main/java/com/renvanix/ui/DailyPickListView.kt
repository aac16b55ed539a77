package com.renvanix.ui

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.getBankrollFormat
import com.renvanix.extensions.getDecimalOptional
import com.renvanix.extensions.getTodayTomorrowMonthDayYearShort
import com.renvanix.extensions.getWinLossColor
import com.renvanix.extensions.spanColor
import com.renvanix.model.DailyPicksImpl
import com.renvanix.model.getBeforeBankroll
import kotlin.math.abs
import kotlin.math.roundToInt

class DailyPickListView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setDailyPicks(dailyPicks: DailyPicksImpl) {
        // Picks before bankroll tracking are shown in stars; later ones show dollar amounts as
        // well.
        val beforeBankroll = dailyPicks.getBeforeBankroll()

        // No game date means the picks are still pending, so the row shows open counts and amounts
        // at risk instead of results.
        if (dailyPicks.gameDate != null) {
            findViewById<AppCompatTextView>(R.id.dateView).apply {
                text = dailyPicks.gameDate!!.getTodayTomorrowMonthDayYearShort()
            }

            findViewById<AppCompatTextView>(R.id.resultsView).apply {
                val sb = StringBuilder()

                if (beforeBankroll) {
                    // The sign is dropped here; the colour set below carries win or loss.
                    sb.append(abs(dailyPicks.net).getDecimalOptional())
                    sb.append('\u2605')
                } else {
                    sb.append("$")
                    sb.append(abs(dailyPicks.bankrollNet).getBankrollFormat())
                }

                text = sb.toString()
            }

            // Colour follows the same figure shown in resultsView, stars or dollars.
            val winLossColor = (if (beforeBankroll) dailyPicks.net else dailyPicks.bankrollNet).getWinLossColor()
            findViewById<AppCompatTextView>(R.id.resultsView).apply {
                setTextColor(ContextCompat.getColor(context, winLossColor))
            }

            if (beforeBankroll){
                findViewById<AppCompatTextView>(R.id.picksView).apply {
                    text = "${dailyPicks.record} | ${dailyPicks.wagered.getDecimalOptional()}\u2605"
                }
            } else {
                val string = "${dailyPicks.record} | ${dailyPicks.wagered.getDecimalOptional()}\u2605 | $${dailyPicks.bankrollWagered.getBankrollFormat()}"
                val spannable = SpannableString(string)
                // Grey out the separators and the part between them
                spannable.spanColor(R.color.text_light_gray, string.indexOf("|"), string.lastIndexOf("|") + 1)
                findViewById<AppCompatTextView>(R.id.picksView).apply {
                    text = spannable
                }
            }
        } else {
            // Singular label only for exactly one open pick; zero uses the plural.
            val string = if (dailyPicks.openPicks == 1) context.getString(R.string.pick_lbl) else context.getString(R.string.picks_lbl)
            findViewById<AppCompatTextView>(R.id.dateView).apply {
                text = "${context.getString(R.string.pending_lbl)} $string"
            }

            findViewById<AppCompatTextView>(R.id.resultsView).apply {
                text = "-"
            }
            findViewById<AppCompatTextView>(R.id.resultsView).apply {
                setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            }

            if (beforeBankroll) {
                findViewById<AppCompatTextView>(R.id.picksView).apply {
                    text =
                        "${dailyPicks.openPicks.getDecimalOptional()} | ${dailyPicks.atRisk.getDecimalOptional()}\u2605"
                }
            } else {
                val string =
                    "${dailyPicks.openPicks} | ${dailyPicks.atRisk.roundToInt()}\u2605 | $${dailyPicks.bankrollAtRisk.getBankrollFormat()}"
                val spannable = SpannableString(string)
                spannable.spanColor(R.color.text_light_gray, string.indexOf("|"), string.lastIndexOf("|") + 1)
                findViewById<AppCompatTextView>(R.id.picksView).apply {
                    text = spannable
                }
            }
        }
    }
}
