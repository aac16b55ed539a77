/*
 * Holds an event with a start date and an optional end date, read from JSON with the raw name and
 * end date kept private. It exposes a formatted name and a two-line display of that name over its
 * date or date range.
 */
package com.renvanix.api.legacy.responses

import com.google.gson.annotations.SerializedName
import com.renvanix.extensions.fightEventFormatted
import com.renvanix.extensions.formatCalendarBarOneLine

import org.joda.time.LocalDate

data class CalendarEvent(val eventKey: String,
                         @SerializedName("eventName") private val name: String,
                         val startDate: LocalDate,
                         @SerializedName("endDate") private val end: LocalDate? = null){

    val endDate: LocalDate get(){
        // A missing end date falls back to the start date.
        return end ?: startDate
    }

    val eventName get() = name.fightEventFormatted

    val calendarDisplay get() : String {
        var date = startDate.formatCalendarBarOneLine
        // A range is shown only when the end date exists and differs from the start date.
        // Otherwise the event shows a single date.
        if (end != null && end != startDate){
            date = "$date to ${end.formatCalendarBarOneLine}"
        }
        return "$eventName\n$date"
    }

}
