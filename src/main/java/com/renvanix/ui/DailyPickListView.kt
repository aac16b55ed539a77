/*
 * Fills the dateView, resultsView and picksView children from a DailyPicksImpl, so the inflated
 * layout must contain all three ids. A known game date means a settled day, with date, net result
 * and record. No date means pending picks, with a count and the amount at risk. In each case
 * beforeBankroll picks between a star-unit-only format and one that adds dollar bankroll figures.
 */
package com.renvanix.ui

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.bankrollFormat
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.todayTomorrowMonthDayYearShort
import com.renvanix.extensions.winLossColor
import com.renvanix.extensions.spanColor
import com.renvanix.model.DailyPicksImpl
import com.renvanix.model.beforeBankroll
import kotlin.math.abs
import kotlin.math.roundToInt

class DailyPickListView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setDailyPicks(dailyPicks: DailyPicksImpl) {
        // This flag decides which figures are shown and which signed value colors the result.
        val beforeBankroll = dailyPicks.beforeBankroll

        if (dailyPicks.gameDate != null) {
            findViewById<AppCompatTextView>(R.id.dateView)!!.apply {
                text = dailyPicks.gameDate!!.todayTomorrowMonthDayYearShort
            }

            findViewById<AppCompatTextView>(R.id.resultsView)!!.apply {
                val sb = StringBuilder()

                if (beforeBankroll) {
                    // Only the magnitude is shown, so a net of -2.5 shows as 2.5; the win or loss
                    // is shown by the color set below.
                    sb.append(abs(dailyPicks.net).decimalOptional)
                    sb.append('\u2605')
                } else {
                    sb.append("$")
                    sb.append(abs(dailyPicks.bankrollNet).bankrollFormat)
                }

                text = sb.toString()
            }

            // The color comes from the same signed value whose magnitude is displayed above.
            val winLossColor = (if (beforeBankroll) dailyPicks.net else dailyPicks.bankrollNet).winLossColor
            findViewById<AppCompatTextView>(R.id.resultsView)!!.apply {
                setTextColor(ContextCompat.getColor(context, winLossColor))
            }

            if (beforeBankroll){
                findViewById<AppCompatTextView>(R.id.picksView)!!.apply {
                    text = "${dailyPicks.record} | ${dailyPicks.wagered.decimalOptional}\u2605"
                }
            } else {
                // Layout is record, then star units wagered, then dollars wagered, with a bar
                // between each pair.
                val string = "${dailyPicks.record} | ${dailyPicks.wagered.decimalOptional}\u2605 | $${dailyPicks.bankrollWagered.bankrollFormat}"
                // The span ends at lastIndexOf plus one, so the second bar itself is included in
                // the grey range.
                val spannable = SpannableString(string)
                // Grey out the separators and the part between them
                spannable.spanColor(R.color.text_light_gray, string.indexOf("|"), string.lastIndexOf("|") + 1)
                findViewById<AppCompatTextView>(R.id.picksView)!!.apply {
                    text = spannable
                }
            }
        } else {
            // The singular label is used only for exactly one open pick, so zero picks uses the
            // plural.
            val string = if (dailyPicks.openPicks == 1) context.getString(R.string.pick_lbl) else context.getString(R.string.picks_lbl)
            findViewById<AppCompatTextView>(R.id.dateView)!!.apply {
                text = "${context.getString(R.string.pending_lbl)} $string"
            }

            findViewById<AppCompatTextView>(R.id.resultsView)!!.apply {
                // A pending day has no result yet, so a dash in the neutral dark color replaces
                // the net figure.
                text = "-"
            }
            findViewById<AppCompatTextView>(R.id.resultsView)!!.apply {
                setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            }

            if (beforeBankroll) {
                findViewById<AppCompatTextView>(R.id.picksView)!!.apply {
                    text =
                        "${dailyPicks.openPicks.decimalOptional} | ${dailyPicks.atRisk.decimalOptional}\u2605"
                }
            } else {
                // Unlike the star-only branch, at-risk units are rounded to a whole number here,
                // so 2.6 shows as 3.
                val string =
                    "${dailyPicks.openPicks} | ${dailyPicks.atRisk.roundToInt()}\u2605 | $${dailyPicks.bankrollAtRisk.bankrollFormat}"
                val spannable = SpannableString(string)
                // Same grey range as the settled case, from the first bar through the last.
                spannable.spanColor(R.color.text_light_gray, string.indexOf("|"), string.lastIndexOf("|") + 1)
                findViewById<AppCompatTextView>(R.id.picksView)!!.apply {
                    text = spannable
                }
            }
        }
    }
}
