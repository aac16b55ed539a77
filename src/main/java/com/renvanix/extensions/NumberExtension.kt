/*
 * Turns numbers and second or minute counts into display text. Shared DecimalFormat patterns back
 * the plain format properties, and the star and win/loss helpers wrap that text in a
 * SpannableString colored by the number's sign. The time helpers split a count into days, hours,
 * minutes and seconds with TimeUnit, and the football helpers read elapsed seconds as 15-minute
 * quarters by reusing secondsToMinutes and ordinalAppended.
 */
package com.renvanix.extensions

import android.text.SpannableString
import com.renvanix.R
import com.renvanix.util.Util
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * The trailing # drops a zero decimal, so 1234.0 gives "1,234" while 2.5 gives "2.5".
 */
val formatDecOptional = DecimalFormat("#,##0.#")
val formatDecOptional2 = DecimalFormat("#,##0.0")
val formatInt = DecimalFormat("#,##0")
val formatDec = DecimalFormat("#,##0.0")
val formatDec2 = DecimalFormat("#,##0.00")
/**
 * No integer digit is required, so 0.5 gives ".500".
 */
val formatDec3 = DecimalFormat("#.000")
/**
 * Separate positive and negative subpatterns force a sign: 1.5 gives "+1.50" and -1.5 gives
 * "-1.50".
 */
val formatDec2PM = DecimalFormat("+0.00;-0.00")
val formatDecPM = DecimalFormat("+0.0;-0.0")
val formatIntPM = DecimalFormat("+0;-0")

val formatDecOptionalPM = DecimalFormat("+#,##0.#;-#,##0.#")
/**
 * The % suffix makes DecimalFormat multiply by 100, so callers pass fractions: 0.123 gives
 * "12.3%".
 */
val formatPercent = DecimalFormat("#,##0.0%")
val formatPercentInt = DecimalFormat("#,##0%")
val formatPercentIntTest = DecimalFormat("##0%")
val formatPercentDecOptional = DecimalFormat("#,##0.#%")

val Number.decimal0: String get() = formatInt.format(this)
val Number.decimal1: String get() = formatDec.format(this)
val Number.decimal2: String get() = formatDec2.format(this)
val Number.decimal3: String get() = formatDec3.format(this)
val Number.intPlusMinus: String get() = formatIntPM.format(this)
val Number.decimalOptionalPlusMinus: String get() = formatDecOptionalPM.format(this)
val Number.decimalOptional: String get() = formatDecOptional.format(this)
val Number.decimalOptional2: String get() = formatDecOptional2.format(this)
val Number.percent: String get() = formatPercent.format(this)
val Number.percentInt: String get() = formatPercentInt.format(this)
val Number.percentIntTest: String get() = formatPercentIntTest.format(this)

/**
 * Builds the prefix, the formatted value and a star glyph; with starYellow the color span starts
 * at the star, which is the last character.
 */
fun Number.toStars(prepend: String? = null, starYellow: Boolean = true, format: DecimalFormat? = null): SpannableString {
    val pre = prepend ?: ""
    val f = format ?: formatDecOptional
    val s = SpannableString(pre + f.format(this) + "\u2605")

    if (starYellow) s.spanColor(R.color.text_yellow, s.length - 1)

    return s
}

val Number.toStars: SpannableString get() = toStars()

val Number.winLossColor: Int
    get() = when {
        this.toDouble() < 0.0 -> R.color.red
        this.toDouble() > 0.0 -> R.color.green
        else -> R.color.text_push
    }

val Number.winLossBorderDrawable: Int
    get() = when {
        this.toDouble() < 0.0 -> R.drawable.border_red
        this.toDouble() > 0.0 -> R.drawable.border_green
        else -> R.drawable.border_grey
    }

val Number.winLossBoxDrawable: Int
    get() = when {
        this.toDouble() < 0.0 -> R.drawable.background_box_red
        this.toDouble() > 0.0 -> R.drawable.background_box_green
        else -> R.drawable.background_box_grey
    }

/**
 * Copies the toStars text, then applies the win/loss color from just after the prefix, so the
 * prefix is left out of that span.
 */
fun Number.toStarsWithColor(prepend: String? = null): SpannableString {
    val s = SpannableString(this.toStars(prepend))
    s.spanColor(this.winLossColor, prepend?.length ?: 0)

    return s
}

val Number.toStarsWithColor: SpannableString get() = toStarsWithColor()

fun Number.toWinLossColor(format: DecimalFormat? = null): SpannableString {
    // Without a format the raw toString text is used, so a Double 3.0 shows as "3.0".
    val text: CharSequence = format?.format(this) ?: this.toString()
    val s = SpannableString(text)

    s.spanColor(this.winLossColor)

    return s
}

val Number.toWinLossColor: SpannableString get() = toWinLossColor()

val Number.percentDecOptional: String get() = formatPercentDecOptional.format(this)

/**
 * The receiver is read as seconds: 90061 gives "1d 1h ", 3725 gives "1h 2min " and 125 gives "2min
 * 5sec". Output that stops early keeps a trailing space.
 */
val Long.toDaysHoursMinutesSeconds: String
    get() {

        val days = TimeUnit.SECONDS.toDays(this)
        // Each unit subtracts the whole larger units, which leaves only the remainder.
        val hours = TimeUnit.SECONDS.toHours(this) - 24 * days
        val mins = TimeUnit.SECONDS.toMinutes(this) - TimeUnit.SECONDS.toHours(this) * 60
        val sec = TimeUnit.SECONDS.toSeconds(this) - TimeUnit.SECONDS.toMinutes(this) * 60

        var str = ""

        if (days > 0) str += "$days" + "d "
        if (days > 0 || hours > 0) str += "$hours" + "h "

        if (days > 0) return str
        if (hours > 0 || mins > 0) str += "$mins" + "min "
        if (hours > 0) return str

        return str + "$sec" + "sec"
    }

/**
 * The receiver is read as minutes, so no seconds appear: 1500 gives "1d 1h " and 75 gives "1h
 * 15min ".
 */
val Long.toDaysHoursMinutes: String
    get() {

        val days = TimeUnit.MINUTES.toDays(this)
        val hours = TimeUnit.MINUTES.toHours(this) - 24 * days
        val mins = TimeUnit.MINUTES.toMinutes(this) - TimeUnit.MINUTES.toHours(this) * 60

        var str = ""

        if (days > 0) str += "$days" + "d "
        if (days > 0 || hours > 0) str += "$hours" + "h "

        if (days > 0) return str
        return str + "$mins" + "min "
    }

/**
 * Shows only the largest non-zero unit, singular for exactly 1; anything under a minute, including
 * zero or negative input, falls to "1 minute".
 */
val Long.toDaysOrHoursOrMinutes: String
    get() {
        Timber.d("Sale expire seconds $this")

        val days = TimeUnit.SECONDS.toDays(this)
        val hours = TimeUnit.SECONDS.toHours(this) - 24 * days
        val mins = TimeUnit.SECONDS.toMinutes(this) - TimeUnit.SECONDS.toHours(this) * 60

        return when {
            days > 1 -> "$days Days"
            days == 1L -> "$days Day"
            hours > 1 -> "$hours Hours"
            hours == 1L -> "$hours Hour"
            mins > 1 -> "$mins minutes"
            mins == 1L  -> "$mins minute"
            else -> "1 minute"
        }
    }

val Int.secondsToMinutes: String
    get() {
        // 125 gives "2:05"; the minutes use decimal0, so large counts get grouping.
        val minutes = Math.floor(this.toDouble() / 60).toInt()
        val seconds = this % 60
        return "${minutes.decimal0}:${if (seconds < 10) "0" else ""}$seconds"
    }

// Time left in the current 15-minute quarter, formatted as m:ss
val Int.secondsToMinutesInQuarter: String
    get() {
        val quarterLengthSeconds = 60 * 15
        // Subtracts the whole quarters played, then takes what remains of 900 seconds: 1000 leaves
        // 800, shown as "13:20", and an exact boundary shows "15:00".
        return (quarterLengthSeconds - (this - quarterLengthSeconds * Math.floor(this.toDouble() / quarterLengthSeconds).toInt())).secondsToMinutes
    }

val Int.secondsToFootballQuarter: String
    get() {
        val quarterLengthSeconds = 60 * 15
        // The quarter index is zero-based, so 1000 seconds gives index 1 and the label "2nd"; from
        // 3600 seconds the overtime label is returned.
        val quarter = Math.floor(this.toDouble() / quarterLengthSeconds).toInt()
        return if (quarter < 4) (quarter + 1).ordinalAppended else Util.string(R.string.overtime_acronym_lbl)
    }

val Int.ordinal: String
    get() =
        if (11 <= this && 13 >= this) "th"
        else
            when (this % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }

val Int.ordinalAppended: String get() = toString() + ordinal

/**
 * Compares as Float and formats with String.format in the default locale: 1234567 gives "1.235m",
 * 250000 gives "250.0k", 12345 gives "12.35k" and 9999 gives "9,999".
 */
val Number.bankrollFormat: String
    get() = when {
        this.toFloat() >= 1000000 -> String.format("%,.3fm", this.toFloat() / 1000000)
        this.toFloat() >= 100000 -> String.format("%,.1fk", this.toFloat() / 1000)
        this.toFloat() >= 10000 -> String.format("%,.2fk", this.toFloat() / 1000)
        else -> decimal0
    }

val Number.bankrollFormatLong: String
    get() = when {
        this.toFloat() >= 10000000 -> String.format("%,.3fm", this.toFloat() / 1000000)
        else -> decimal0
    }

val Int.thousandFormat: String
    get() = this.thousandFormat(1)

fun Int.thousandFormat(decimals: Int): String {
    // The test is strictly greater than 1000, so 1000 stays "1000" while 1500 gives "1.5k".
    return if (this > 1000) String.format("%." + decimals + "fk", this.toFloat() / 1000)
    else this.toString()
}

fun Int.clamp(min: Int, max: Int): Int {
    if (this < min) return min
    if (this > max) return max
    return this

}
