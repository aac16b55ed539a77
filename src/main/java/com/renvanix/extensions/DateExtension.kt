/*
 * Extension properties and functions on Joda-Time DateTime and LocalDate that build display
 * strings and server date strings. Most DateTime members convert to a LocalDate and delegate to
 * the LocalDate version. Where the date is today, tomorrow or yesterday, the label comes from
 * string resources via Util.string and is used first. Other formats pick month-first or day-first
 * patterns from the device's date order. The elapsed and countdown helpers read the current clock
 * on each call, so the same value can give a different string later.
 */
package com.renvanix.extensions

import android.text.format.DateFormat
import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.util.Util
import java.util.Date
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.Minutes
import org.joda.time.Seconds

/**
 * Reads the user's date field order ('d', 'M', 'y') from the platform for the application instance
 * on every access; nothing is cached.
 */
val dateOrder: CharArray
    get() = DateFormat.getDateFormatOrder(OnsideSports.instance)

/**
 * Only the first field is checked, so a year-first order counts as not month-first and gets the
 * day-first patterns.
 */
val isMonthFirst: Boolean
    get() = dateOrder[0] == 'M'

/**
 * Uses 24-hour HH, so server strings never carry an AM/PM marker.
 */
const val SERVER_FORMAT_FULL = "yyyy-MM-dd HH:mm:ss"
val DateTime.serverFormatLong: String
    get() = toString(SERVER_FORMAT_FULL)

const val SERVER_FORMAT = "yyyy-MM-dd"
val DateTime.serverFormat: String
    get() = toString(SERVER_FORMAT)

val LocalDate.serverFormat: String
    get() = toString(SERVER_FORMAT)

/**
 * Compares against LocalDate.now() in the default zone at each call.
 */
val LocalDate.isToday: Boolean
    get() = isEqual(LocalDate.now())

val LocalDate.isTomorrow: Boolean
    get() = isEqual(LocalDate.now().plusDays(1))

val LocalDate.isYesterday: Boolean
    get() = isEqual(LocalDate.now().minusDays(1))

fun LocalDate.isOnOrAfterToday() = this.isOnOrAfter(LocalDate.now())

fun LocalDate.isOnOrBeforeToday() = this.isOnOrBefore(LocalDate.now())

/**
 * Negating isBefore makes an equal date count as on or after.
 */
fun LocalDate.isOnOrAfter(other: LocalDate) = !this.isBefore(other)

fun LocalDate.isOnOrBefore(other: LocalDate) = !this.isAfter(other)


val LocalDate.todayTomorrowMonthDay: String
    get() = todayTomorrowYesterday ?: formatMonthDayDoW

val LocalDate.todayTomorrowMonthDayYearShort: String
    get() = todayTomorrowYesterday ?: formatMonthDayYearShort

/**
 * The weekday name is used when the date minus one week falls before today. That covers the next
 * six days and every past date. A date exactly seven days ahead lands on today after the
 * subtraction and gets month-day.
 */
val LocalDate.todayTomorrowWeekDayMonthDay: String
    get() = todayTomorrowYesterday
            ?: if (this.minusWeeks(1).isBefore(LocalDate.now())) toString("EEEE") else formatMonthDayDoW

val DateTime.isToday: Boolean
    get() = toLocalDate().isToday

val DateTime.isTomorrow: Boolean
    get() = toLocalDate().isTomorrow

val DateTime.isYesterday: Boolean
    get() = toLocalDate().isYesterday

/**
 * Compares the calendar date of the DateTime, taken in its own zone, with today.
 */
fun DateTime.isOnOrAfterToday() = !this.toLocalDate().isBefore(LocalDate.now())

fun DateTime.isOnOrBeforeToday() = !this.toLocalDate().isAfter(LocalDate.now())

val DateTime.todayTomorrowMonthDay: String
    get() = toLocalDate().todayTomorrowMonthDay

val DateTime.todayTomorrowWeekDayMonthDay: String
    get() = toLocalDate().todayTomorrowWeekDayMonthDay

val DateTime.todayTomorrowMonthDayYearShort: String
    get() = toLocalDate().todayTomorrowMonthDayYearShort

val DateTime.monthDayYear: String
    get() = toLocalDate().formatMonthDayYear

/**
 * Returns null for any other date so callers can fall back with the elvis operator.
 */
val LocalDate.todayTomorrowYesterday: String?
    get() {
        if (isToday)
            return Util.string(R.string.today_lbl)

        if (isTomorrow)
            return Util.string(R.string.tomorrow_lbl)

        return if (isYesterday) Util.string(R.string.yesterday_lbl) else null

    }

/**
 * The difference is taken as an absolute value, so past and future times format the same way.
 */
val DateTime.startingIn: String
    get() {
        val diff = Math.abs(this.toDate().time - Date().time)
        // Below one hour it prints minutes and leftover seconds: 125000 ms gives 2 and 125 - 120 =
        // 5, padded to " 2m  5s". Otherwise hours are not capped at 24, so 90000000 ms gives "25h
        // 0m".
        return if (diff < 3600000)
            String.format("%2dm %2ds",
                    TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)),
                    TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff))
            )
        else
           String.format("%2dh %2dm",
                 TimeUnit.MILLISECONDS.toHours(diff),
                 TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)))
    }

val DateTime.todayTomorrowYesterday: String?
    get() = this.toLocalDate().todayTomorrowYesterday

val DateTime.formatTime: String
    get() = formatTime(false)

/**
 * Follows the device 24-hour setting; in 12-hour mode, amPmSpace puts a space before the AM/PM
 * marker.
 */
fun DateTime.formatTime(amPmSpace: Boolean): String =
        if (DateFormat.is24HourFormat(OnsideSports.instance)) {
            toString("H:mm")
        } else {
            if (amPmSpace) {
                toString("h:mm a")
            } else {
                toString("h:mma")
            }
        }

val DateTime.formatMonthDayDoW: String
    get() = toLocalDate().formatMonthDayDoW()

val LocalDate.formatMonthDayDoWRelative: String
    get() = todayTomorrowYesterday ?: formatMonthDayDoW

/**
 * Gives the abbreviated weekday, then a space or a newline, then month and day in locale order.
 */
fun LocalDate.formatMonthDayDoW(useLineBreak: Boolean = false): String {
    val lineBreak = if (useLineBreak) {
         "\n"
    } else {
        " "
    }

    return toString("EEE" + lineBreak + if (isMonthFirst) "MMM d" else "d MMM")
}

val LocalDate.formatMonthDayDoW: String
    get() = formatMonthDayDoW()

/**
 * Any date after one year ago, future dates included, drops the year. Older dates use numeric day,
 * month and a two-digit year.
 */
val LocalDate.formatMonthDayYearShort: String
    get() = if (LocalDate.now().minusYears(1).isBefore(this)) {
            formatMonthDay
        } else {
            toString(if (isMonthFirst) "MM/dd/yy" else "dd/MM/yy")
        }

val LocalDate.formatMonthDayYear: String
    get() = toString(if (isMonthFirst) "MM/dd/yy" else "dd/MM/yy")

val DateTime.formatDOW: String
    get() = toString("EEE")

val DateTime.formatMonthDayDoWTime: String
    get() = toLocalDate().formatMonthDayDoW + " " + formatTime

/**
 * True for anything later than four days ago, future times included. These show the full weekday
 * name, and older times show month-day.
 */
val DateTime.shortDateRelative: String
    get() = if (this.plusDays(4).isAfterNow) {
            toString("EEEE")
        } else {
            formatMonthDay
        }

val DateTime.formatMonthDay: String
    get() = toLocalDate().formatMonthDay

val LocalDate.formatMonthDay: String
    get() = if (isMonthFirst) toString("MMM d") else toString("d MMM")

/**
 * Two lines with a fixed "MMM d" pattern, so it ignores isMonthFirst.
 */
val LocalDate.formatCalendarBar: String
    get() = if (isToday)
        Util.string(R.string.today_lbl) + "\n" + this.toString("MMM d")
    else
        this.toString("EEE" + "\n" + "MMM d")

val LocalDate.formatCalendarBarOneLine: String
    get() = if (isToday)
        Util.string(R.string.today_lbl)
    else
        this.toString("EEE" + " " + "MMM d")

/**
 * Today shows the time only. Any earlier date or one before today plus six days shows weekday and
 * time. Later dates get the full weekday, month-day and time.
 */
val DateTime.formatTimeOrDay: String
    get() = if (isToday)
        this.formatTime
    else if (this.toLocalDate().isBefore(LocalDate.now().plusDays(6)))
        "${this.formatDOW} ${this.formatTime}"
    else
        this.formatMonthDayDoWTime

val DateTime.chatDate: String
    get() = if (isToday)
        this.formatTime
    else
        "${this.formatMonthDay} ${this.formatTime}"

val DateTime.formatShortDayAndTime: String
    get() = formatShortDayAndTime(" ")

/**
 * The cutoff is five days ahead. The default separator here is a newline, while the property above
 * passes a space.
 */
fun DateTime.formatShortDayAndTime(separator: String = "\n") : String {
    return if (isToday) {
        formatTime
    } else {
        val date = this.toLocalDate()

        if (date.isBefore(LocalDate.now().plusDays(5))) {
            "${this.toString("EEE")}${separator}${this.formatTime}"
        } else {
            "${date.formatMonthDay}${separator}${this.formatTime}"
        }
    }
}

/**
 * weekDay uses Joda ISO numbering, 1 for Monday through 7 for Sunday, and must be in that range
 * for the loop to end. Returns the receiver unchanged if it already matches; otherwise it steps
 * back at most six days.
 */
fun LocalDate.backToWeekDay(weekDay: Int): LocalDate? {
    var currentDate: LocalDate = this
    while (currentDate.dayOfWeek().get() != weekDay) {
        currentDate = currentDate.minusDays(1)
    }
    return currentDate
}

/**
 * Same walk as the LocalDate version, but the time of day is kept.
 */
fun DateTime.backToWeekDay(weekDay: Int): DateTime? {
    var currentDate: DateTime = this
    while (currentDate.dayOfWeek().get() != weekDay) {
        currentDate = currentDate.minusDays(1)
    }
    return currentDate
}

val DateTime.relativeDate: String
    get() = this.relativeDate(DateTime.now())

fun DateTime.relativeDate(other: DateTime): String {
    var relativeTime: String
    // Positive when this is earlier than other. A future receiver gives a negative value and falls
    // into the "< 1" branch.
    val diff = Seconds.secondsBetween(this, other).seconds

    if (diff < 60) {
        relativeTime = Util.string(R.string.minuteago_lbl, "< 1")
    } else if (diff < 60 * 60) {
        // Rounded up: 61 s becomes 2 minutes. The hour and day branches round the same way, so
        // 3601 s reads as 2 hours.
        val minutes = Math.ceil((diff / 60.0)).toInt()

        if (minutes == 1) {
            relativeTime = Util.string(R.string.minuteago_lbl, "1")
        } else
            relativeTime = Util.string(R.string.minutesago_lbl, minutes.toString())
    } else if (diff < 60 * 60 * 24) {
        val hours = Math.ceil((diff / 60.0 / 60)).toInt()

        return if (hours == 1) {
            Util.string(R.string.hourago_lbl, "1")
        } else Util.string(R.string.hoursago_lbl, hours.toString())
    } else if (diff >= 60 * 60 * 24 * 7) {
        // Reached at seven days or more; 605000 s rounds up to 2 weeks.
        val weeks = Math.ceil((diff / 60.0 / 60 / 24 / 7)).toInt()

        return if (weeks == 1) {
            Util.string(R.string.weekago_lbl, "1")
        } else Util.string(R.string.weeksago_lbl, weeks.toString())
    } else {
        val days = Math.ceil((diff / 60.0 / 60 / 24)).toInt()
        // At exactly 86400 s, days is 1 and shows the lowercased yesterday label. Days reach 7
        // once the difference passes six days, and that shows as one week ago.
        relativeTime = when (days.toInt()) {
            1 -> Util.string(R.string.yesterday_lbl).toLowerCase()
            7 -> Util.string(R.string.weekago_lbl, "1")
            else -> Util.string(R.string.daysago_lbl, days.toString())
        }
    }

    return relativeTime
}

/**
 * Uses absolute minutes, and zero shows as "1m". Examples: 90 gives "1h 30m", 1500 gives 25 hours,
 * shown as "1d 1h", and 20000 gives 13 days, shown as "1w 6d".
 */
fun DateTime.duration(other: DateTime) : String {
    val minutes = Math.abs(Minutes.minutesBetween(this, other).minutes)

    if (minutes <= 0)
        return "1m"

    if (minutes < 60)
        return "${minutes}m"

    if (minutes < 24 * 60)
        return "${minutes / 60}h ${minutes % 60}m"

    if (minutes < 24 * 60 * 7) {
        val hours = minutes / 60
        return "${hours / 24}d ${hours % 24}h"
    } else {
        val days = minutes / (24 * 60)
        return "${days / 7}w ${days % 7}d"
    }
}

/**
 * Same buckets as duration but signed, so an other before this collapses to "1m".
 */
fun DateTime.relativeDateOut(other: DateTime) : String {
    val minutes = Minutes.minutesBetween(this, other).minutes

    if (minutes <= 0)
        return "1m"

    if (minutes < 60)
        return "${minutes}m"

    if (minutes < 24 * 60)
        return "${minutes / 60}h ${minutes % 60}m"

    if (minutes < 24 * 60 * 7) {
        val hours = minutes / 60
        return "${hours / 24}d ${hours % 24}h"
    } else {
        val days = minutes / (24 * 60)
        return "${days / 7}w ${days % 7}d"
    }
}

val DateTime.countdown: String
    get() {
        // Minutes from now until this. Past times and those less than a minute away show the
        // literal "Now".
        val minutes = Minutes.minutesBetween(DateTime.now(), this).minutes

        if (minutes <= 0)
            return "Now"

        if (minutes < 60)
            return "${minutes}m"

        if (minutes < 24 * 60)
            return "${minutes / 60}h ${minutes % 60}m"

        if (minutes < 24 * 60 * 7) {
            val hours = minutes / 60
            return "${hours / 24}d ${hours % 24}h"
        } else {
            val days = minutes / (24 * 60)
            return "${days / 7}w ${days % 7}d"
        }
    }

val DateTime.relativeDateShort: String
    get() = relativeDateShort(false)

fun DateTime.relativeDateShort(showNew: Boolean = false): String {
    var relativeTime: String
    // A future receiver gives a negative difference and lands in the first branch.
    val diff = Seconds.secondsBetween(this, DateTime.now()).seconds

    // Small offsets round values just below the next unit upward
    if (diff < 60) {
        relativeTime = if (showNew) Util.string(R.string.new_upper_lbl) else "< 1" + Util.string(R.string.minute_acronym_lbl)
    } else if (diff < 60 * 60) {
        // 3585 s becomes (3585 + 15) / 60 = 60 minutes. In the hour branch, 9900 s becomes (9900 +
        // 900) / 3600 = 3. Days are truncated with no offset.
        return ((diff + 15) / 60).toString() + Util.string(R.string.minute_acronym_lbl)

    } else if (diff < 60 * 60 * 24) {
        return ((diff + 15 * 60) / (60 * 60)).toString() + Util.string(R.string.hour_acronym_lbl)
    } else {
        return (diff / (60 * 60 * 24)).toString() + Util.string(R.string.day_acronym_lbl)
    }

    return relativeTime
}

val DateTime.relativeDateUntil: String
    get() {
        val now = DateTime.now()
        // Mirrors relativeDateShort toward the future; past times and those under a minute away
        // give lowercase "now", unlike countdown.
        val diff = Seconds.secondsBetween(now, this).seconds

        var relativeTime: String

        if (diff < 60) {
            relativeTime = "now"
        } else if (diff < 60 * 60) {
            return ((diff + 15) / 60).toString() + Util.string(R.string.minute_acronym_lbl)

        } else if (diff < 60 * 60 * 24) {
            return ((diff + 15 * 60) / (60 * 60)).toString() + Util.string(R.string.hour_acronym_lbl)
        } else {
            return (diff / (60 * 60 * 24)).toString() + Util.string(R.string.day_acronym_lbl)
        }

        return relativeTime
    }
