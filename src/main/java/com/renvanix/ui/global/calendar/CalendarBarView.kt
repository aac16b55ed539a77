/*
 * A horizontal strip that shows a scrollable row of selectable calendar entries, which are days,
 * weeks or events, in a RecyclerView. Each initializeWith* call first clears every selection
 * through initialize, then fills the shared items list with one kind of entry, picks a selection
 * and jumps to it. A click updates the matching selection, rebinds the whole list so the highlight
 * moves, scrolls smoothly to the entry and reports it to the listener passed to init(listener,
 * light). The light flag comes from the styleable attribute or from init, and it picks the
 * background, border and item layouts.
 */
package com.renvanix.ui.global.calendar

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.api.legacy.responses.CalendarEvent
import com.renvanix.api.legacy.responses.CalendarWeek
import com.renvanix.api.legacy.responses.GamesCalendarResponse
import com.renvanix.extensions.isOnOrAfterToday
import com.renvanix.extensions.isOnOrBefore
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.util.Measure

import org.joda.time.LocalDate

class CalendarBarView : FrameLayout {

    private var dates: List<LocalDate>? = null
    var selectedDate: LocalDate? = null
        private set

    private var weeks: List<CalendarWeek>? = null
    var selectedWeek: CalendarWeek? = null
        private set

    private var events: List<CalendarEvent>? = null
    var selectedEvent: CalendarEvent? = null
        private set

    /**
     * Holds one kind of entry at a time, as built by the last initializeWith* call. scrollToItem
     * finds entries in it by data-class equality.
     */
    internal var items: List<Item> = listOf()

    var light:Boolean = false
    private lateinit var listener:CalendarListener

    /**
     * Looked up on every access. The !! throws if the inflated layout lacks this id, so it is only
     * usable from onFinishInflate onward.
     */
    private val calendarList: RecyclerView
        get() = findViewById<RecyclerView>(R.id.calendarList)!!

    private val calendarBorder: View
        get() = findViewById<View>(R.id.calendarBorder)!!

    constructor(context:Context) : super(context)
    constructor(context:Context, attrs:AttributeSet) : super(context, attrs) {
        init(attrs)
    }
    constructor(context:Context, attrs:AttributeSet, defStyle:Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    /**
     * Takes light from the first entry of the CalendarBarView styleable, with false as the
     * default. The TypedArray is recycled in finally even if reading fails.
     */
    private fun init(attrs: AttributeSet) {
        var a: TypedArray? = null
        try {
            a = context.theme.obtainStyledAttributes(attrs, R.styleable.CalendarBarView, 0, 0)
            light = a?.getBoolean(0, false) ?: false
        } finally {
            a?.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        initializeColors()
        calendarList.layoutManager = CalendarLayoutManager(context)
        calendarList.adapter = ListAdapter()

        // Integer arithmetic: a 1080 px wide screen gives 540 - 108 = 432 px of padding on each
        // side, leaving a central band one fifth of the width.
        val paddingValue = Measure.screen_width / 2 - (Measure.screen_width / 10)
        calendarList.setPadding(paddingValue, 0, paddingValue, 0)
    }

    /**
     * Must run before any item is clicked, because listener is lateinit and onItemClicked would
     * throw. A null light keeps the current colors. A non-null light reapplies them.
     */
    fun init(listener:CalendarListener, light:Boolean? = null) {
        this.listener = listener
        light?.let {
            this.light = it
            initializeColors()
        }
    }

    private fun initializeColors() {
        setBackgroundColor(ContextCompat.getColor(context, if (light) R.color.tab_bar_background_light else R.color.tab_bar_background_dark))
        calendarBorder.setBackgroundColor(ContextCompat.getColor(context, if (light) R.color.toolbar_border_light else R.color.toolbar_border_dark))
    }

    fun initializeWithDateRange(
            start:LocalDate,
            end:LocalDate = LocalDate.now(),
            selectedDate:LocalDate = LocalDate.now()) {
        var currentDate = start
        val list = mutableListOf<LocalDate>()
        // The range is inclusive: a start two days before end gives three entries. A start after
        // end gives an empty list, which clears the bar.
        while (currentDate.isOnOrBefore(end)) {
            list.add(currentDate)
            currentDate = currentDate.plusDays(1)
        }

        initializeWithDates(list, selectedDate)
    }

    fun initializeWithDates(
            dateList: List<LocalDate>?,
            initialDate: LocalDate? = null,
            title: String? = null) {
        val list = initialize(dateList) ?: return
        // The selection is initialDate if given, otherwise the first date on or after today,
        // otherwise the last date. An initialDate outside the list is still selected, but
        // scrollToItem finds index -1 and does not scroll.
        val selected = initialDate ?: list.firstOrNull { it.isOnOrAfterToday() } ?: list.last()
        val item = DateItem(selected)
        this.selectedDate = item.date
        items = list.map { DateItem(it) }
        calendarList.adapter?.notifyDataSetChanged()
        scrollToItem(item = item, smooth = false)
    }

    fun initializeWithWeeks(
            response: GamesCalendarResponse,
            initialWeek: CalendarWeek? = null) {
        val list = initialize(response.weeks) ?: return
        // Compares endDate, so a week that is still running today is preferred over an earlier
        // week.
        val selected = initialWeek ?: list.firstOrNull { it.endDate.isOnOrAfterToday() } ?: list.last()
        this.selectedWeek = selected
        items = list.map { WeekItem(it) }
        calendarList.adapter?.notifyDataSetChanged()
        scrollToItem(item = WeekItem(selected), smooth = false)
    }

    fun initializeWithEvents(
            response: GamesCalendarResponse,
            initialEvent: CalendarEvent? = null) {
        val list = initialize(response.events) ?: return
        val selected = initialEvent ?: list.firstOrNull { it.endDate.isOnOrAfterToday() } ?: list.last()
        this.selectedEvent = selected
        items = list.map { EventItem(it) }
        calendarList.adapter?.notifyDataSetChanged()
        scrollToItem(item = EventItem(selected), smooth = false)
    }

    /**
     * Clears all three selections so that only the newly loaded kind can be highlighted. A null or
     * empty input empties the list and returns null, which ends the calling method.
     */
    private fun <T> initialize(dates: List<T>?):List<T>? {

        this.dates = null
        selectedDate = null
        this.weeks = null
        selectedWeek = null
        this.events = null
        selectedEvent = null

        if (dates == null || dates.isEmpty()) {
            items = listOf()
            calendarList.adapter?.notifyDataSetChanged()
            return null
        }

        return dates
    }

    /**
     * Relies on data-class equality, so a freshly built WeekItem or EventItem matches the stored
     * one. An item that is not found leaves the scroll position unchanged.
     */
    private fun scrollToItem(item:Item, smooth:Boolean = true) = items.indexOf(item).let { index ->
        if ((index >= 0) && index < items.size) {
            if (smooth) {
                calendarList.smoothScrollToPosition(index)
            } else {
                calendarList.scrollToPosition(index)
            }
        }
    }

    /**
     * The item classes are distinct, so at most one of these casts matches, and the listener gets
     * exactly one non-null argument.
     */
    fun onItemClicked(item:Item) {
        (item as? DateItem)?.let { it ->
            selectedDate = it.date
            listener.onCalendarItemSelected(it.date, null, null)
        }

        (item as? WeekItem)?.let { it ->
            selectedWeek = it.week
            listener.onCalendarItemSelected(null, it.week, null)
        }

        (item as? EventItem)?.let { it ->
            selectedEvent = it.event
            listener.onCalendarItemSelected(null, null, it.event)
        }

        // Rebinds every row so the previously selected entry loses its highlight.
        calendarList.adapter?.notifyDataSetChanged()
        scrollToItem(item)
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The layout is fixed when the holder is created, so a later change to light only
            // affects newly created rows.
            val layout = if (light) R.layout.view_calendar_item_light else R.layout.view_calendar_item_dark
            return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)){}
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Each row is highlighted when its value equals the selection of the same kind. Views that
         * are not CalendarBarItemView are left unbound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? CalendarBarItemView)?.let { view ->
                view.setDoubleClickListener(View.OnClickListener {
                    onItemClicked(items[position])
                })

                (items[position] as? WeekItem)?.let { item ->
                    view.updateWeek(item.week, item.week == selectedWeek)
                }

                (items[position] as? DateItem)?.let { item ->
                    view.updateDate(item.date, item.date == selectedDate)
                }

                (items[position] as? EventItem)?.let { item ->
                    view.updateEvent(item.event, item.event == selectedEvent)
                }
            }
        }
    }

    companion object {
        const val ITEMS_PER_PAGE = 5
    }

    interface CalendarListener {
        fun onCalendarItemSelected(
                date:LocalDate?,
                week:CalendarWeek?,
                event:CalendarEvent?
        )
    }

    interface Item
    data class DateItem(val date:LocalDate) : Item
    data class WeekItem(val week:CalendarWeek) : Item
    data class EventItem(val event:CalendarEvent) : Item
}
