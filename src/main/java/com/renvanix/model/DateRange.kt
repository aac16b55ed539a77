/*
 * Models a start date with an optional end, where a null end means the range has no upper limit.
 * Membership checks include both endpoints. competitionDisplay builds a localized label from
 * Util.string resources and the formatMonthDayDoW extension.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.R
import com.renvanix.extensions.formatMonthDayDoW
import com.renvanix.extensions.isOnOrAfter
import com.renvanix.extensions.isOnOrBefore
import com.renvanix.extensions.isToday
import com.renvanix.util.Util

import org.joda.time.Days
import org.joda.time.LocalDate

class DateRange(
        @SerializedName("startDate") private val start: LocalDate,
        @SerializedName("endDate") private val end: LocalDate? = null
) {

    fun getStart(): LocalDate {
        return start
    }

    fun getEnd(): LocalDate? {
        return end
    }

    val startsToday: Boolean
        get() = start.isToday

    val endsToday: Boolean
        get() = end != null && end.isToday

    val inRange: Boolean
        get() = inRange(LocalDate.now())

    fun inRange(date: LocalDate): Boolean {
        // Inclusive on both sides; with no end, any date on or after start matches.
        return date.isOnOrAfter(start) && (end == null || date.isOnOrBefore(end))
    }

    /**
     * False for an open range, since start is never null.
     */
    val isOneDay: Boolean
        get() = start == end

    /**
     * Days.daysBetween(start, end) counts from start forward to end, so a range ending after it
     * starts gives a positive count, e.g. 1st to 4th gives 3.
     */
    val length: Int?
        get() = if (end != null) Days.daysBetween(start, end).days else null

    val competitionDisplay: String
        get() = if (end != null) {

            // Chooses one of three labels: one-day, start to end, or "starts" for an open range.
            // When the start is today, the today label replaces the formatted date.
            if (isOneDay) {
                "${Util.string(R.string.oneday_lbl)} - ${if (startsToday) Util.string(R.string.today_lbl) else start.formatMonthDayDoW}"
            } else
                "${start.formatMonthDayDoW} - ${end.formatMonthDayDoW}"

        } else {
            "${Util.string(R.string.starts_lbl)} ${if (startsToday) Util.string(R.string.today_lbl) else start.formatMonthDayDoW}"
        }
}
