/*
 * Holds a week's date range. Its display label is the display name in upper case with each space
 * turned into a line break.
 */
package com.renvanix.api.legacy.responses

import java.util.Locale

import org.joda.time.LocalDate

data class CalendarWeek(val weekName:String, val weekDisplayName:String, val startDate: LocalDate, val endDate: LocalDate){
    val calendarDisplay get() = weekDisplayName.uppercase(Locale.getDefault()).replace(" ", "\n")
}
