/*
 * Holds an optional date, week and event together; each defaults to null, so any subset may be
 * set.
 */
package com.renvanix.viewmodel

import com.renvanix.api.legacy.responses.CalendarEvent
import com.renvanix.api.legacy.responses.CalendarWeek

import org.joda.time.LocalDate

class CalendarData(
    val date: LocalDate? = null,
    val week: CalendarWeek? = null,
    val event: CalendarEvent? = null
)
