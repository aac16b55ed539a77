/*
 * Fills a two-row return-on-investment table, with one row for the chosen league and one for the
 * totals across all leagues. Each row has three cells, for the last 7 days, the last 30 days and
 * the season. Each cell shows the display text of the first performance that matches its row and
 * period, or "-" when there is none.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.widget.TableLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.model.CorrelatedPickPerformance
import com.renvanix.model.League
import com.renvanix.model.PickPeriod

class OnsidePlusROITable @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TableLayout(context, attrs) {

    fun update(league: League?, performances: List<CorrelatedPickPerformance>) {
        // Matching is by league id with null-safe calls, so a null league selects the performances
        // whose league is null. In that case the league row repeats the all-leagues totals.
        val leagueROI = performances.filter { it.league?.id == league?.id }
        // Performances without a league hold the totals across all leagues
        val allROI = performances.filter { it.league == null }

        // A null league prints as "null Bets", because a string template renders null as the text
        // "null".
        findViewById<AppCompatTextView>(R.id.leagueNameView)!!.text = "${league?.shortName} Bets"
        findViewById<AppCompatTextView>(R.id.leagueLast7View)!!.text = leagueROI.firstOrNull { it.period == PickPeriod.Last7 }?.roiDisplay ?: "-"
        findViewById<AppCompatTextView>(R.id.leagueLast30View)!!.text = leagueROI.firstOrNull { it.period == PickPeriod.Last30 }?.roiDisplay ?: "-"
        findViewById<AppCompatTextView>(R.id.leagueSeasonView)!!.text = leagueROI.firstOrNull { it.period == PickPeriod.Season }?.roiDisplay ?: "-"

        findViewById<AppCompatTextView>(R.id.allLast7View)!!.text = allROI.firstOrNull { it.period == PickPeriod.Last7 }?.roiDisplay ?: "-"
        findViewById<AppCompatTextView>(R.id.allLast30View)!!.text = allROI.firstOrNull { it.period == PickPeriod.Last30 }?.roiDisplay ?: "-"
        findViewById<AppCompatTextView>(R.id.allSeasonView)!!.text = allROI.firstOrNull { it.period == PickPeriod.Season }?.roiDisplay ?: "-"
    }

}
