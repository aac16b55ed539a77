/*
 * Describes one competition's settings and derives the text shown for it: duration, wager per
 * required period, league and date ranges. Period codes pass through the shared periodDisplay
 * mapper, which the private display properties and outside callers both use.
 */
package com.renvanix.model

import com.renvanix.R
import com.renvanix.util.Util
import org.joda.time.LocalDate

class CompetitionType(
    val id: Int = 0,
    val title: String = "",
    val details: String = "",
    val bgImage: String = "",
    val image: String = "",
    val startDate: LocalDate,
    val endDate: LocalDate? = null,
    val altDates:List<DateRange> = listOf(),
    val section: String = "",
    val featured: Boolean = false,
    val rankScore: Int = 0,
    val ruleSummary: String = "",
    val hasRuleText: Boolean = false,
    val numberOfPeriods: Int? = null,
    val reqPeriod: String? = null,
    val period: String? = null,
    val minWager: Int? = null,
    val maxWager: Int? = null,
    val leagueId: Int? = null,
    val seasonId: Int? = null,
    val periodCutoffDay : Int? = null,
    val periodCutofHour: Int? = null,
    var rules: String? = null
    ) {

    // Falls back to the max wager, then to 25, when no min wager is set
    val wager : Int = minWager ?: maxWager ?: 25

    /**
     * Null when no leagueId is set; otherwise the lookup is left to League.leagueFor.
     */
    val league : League?
        get() = if(leagueId != null) League.leagueFor(leagueId) else null

    /**
     * Season-section competitions, or those with no period, show the season label. Otherwise
     * numberOfPeriods 4 with period week gives 4 followed by the short week label.
     */
    val duration : String
        get() = if("season" == section || period == null ) Util.string(R.string.season_lbl) else "$numberOfPeriods $periodDisplay"

    /**
     * A wager of 25 with reqPeriod day shows 25/ followed by the short day label; a null or blank
     * reqPeriod shows just 25.
     */
    val wagerDisplay:String
        get() = if(reqPeriod.isNullOrBlank()) wager.toString() else "$wager/$reqPeriodDisplay"

    /** Returns user friendly string of the required period (ex: week vs week_lbl) **/
    private val reqPeriodDisplay: String
        get() = periodDisplay(reqPeriod) ?: ""

    /** Returns user friendly string of the period (ex: week vs week_lbl) **/
    private val periodDisplay: String
        get() = periodDisplay(period) ?: ""

    /**
     * A non-empty altDates list replaces the single start-to-end range, and endDate may be null in
     * that range.
     */
    val dates: List<String>
        get() = (if (altDates.isEmpty()) listOf(DateRange(startDate, endDate)) else altDates).map {
            it.competitionDisplay
        }

    companion object {
        /**
         * Only week and day are mapped. Any other code is returned as is and null stays null,
         * which the private properties turn into an empty string.
         */
        @JvmStatic fun periodDisplay(pd:String?):String? {
            return when (pd) {
                "week" -> Util.string(R.string.week_short_lbl)
                "day" -> Util.string(R.string.day_short_lbl)
                else -> pd
            }
        }
   }

}
