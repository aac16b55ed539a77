/*
 * Renders one cell of a horizontal calendar bar for a date, a week or an event. Each update method
 * formats the label, sets the selected state and resizes the cell, so a reused view can switch
 * between kinds.
 */
package com.renvanix.ui.global.calendar

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.api.legacy.responses.CalendarEvent
import com.renvanix.api.legacy.responses.CalendarWeek
import com.renvanix.extensions.formatCalendarBar
import com.renvanix.extensions.spanFont
import com.renvanix.extensions.spanSize
import com.renvanix.util.Measure
import org.joda.time.LocalDate

class CalendarBarItemView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun updateDate(date: LocalDate, selected:Boolean) {
        text = formatText(date.formatCalendarBar)
        isSelected = selected
        // Expects layoutParams to be set already; integer division gives five equal cells, e.g. a
        // 1080 width yields 216.
        layoutParams.width = Measure.screen_width / 5
        // Clears any side padding left by an earlier updateEvent call on this view.
        setPadding(0,0,0,0)
    }

    fun updateWeek(week: CalendarWeek, selected:Boolean) {
        text = formatText(week.calendarDisplay)
        isSelected = selected
        layoutParams.width = Measure.screen_width / 5
        setPadding(0,0,0,0)
    }

    fun updateEvent(event: CalendarEvent, selected:Boolean) {
        text = formatText(event.calendarDisplay)
        isSelected = selected
        // Event labels vary in length, so the cell wraps its text instead of using a fixed fifth.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        setPadding(Measure.densityInt(10),0,Measure.densityInt(10),0)
    }

    private fun formatText(str:String): SpannableString {
        // n is the first newline's index, or -1 when absent, and both spans take it as their
        // boundary.
        val n = str.indexOf("\n")
        return SpannableString(str).apply {
            spanSize(0.85f,n) //scaling down the row text
            spanFont("sans-serif",n) //use normal font for row text
        }
    }
}
