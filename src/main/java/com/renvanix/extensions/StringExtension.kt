/*
 * Extension helpers for strings and Spannable text: small string reformatters, a query-string
 * parser, HTML detection and conversion, and span setters for style, size, colour, images and
 * clicks. Each span setter checks its range first and returns without changing the text when the
 * range does not fit, so callers may pass offsets computed from optional parts. Colour arguments
 * are resource ids, resolved against the application instance. formatStats builds on these
 * setters, appending a label and a value and styling only the value part.
 */
package com.renvanix.extensions

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.util.Util

import java.util.Locale
import java.util.regex.Pattern

/**
 * Locale.ROOT keeps the result the same on every device locale, so comparisons against fixed keys
 * do not change with language settings.
 */
val String.lowercased: String get() = toLowerCase(Locale.ROOT)

/**
 * Accepts start == end, so an empty range passes and yields a zero-length span; e.g. length 5
 * allows (0,5) and (5,5) but not (2,6).
 */
private fun Spannable.validSpan(start: Int, end: Int): Boolean =
    start >= 0 && end <= this.length && start <= end

fun Spannable.spanFont(font: String, start: Int = 0, end: Int = this.length) {
    if (!validSpan(start, end)) return
    setSpan(TypefaceSpan(font), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}

fun Spannable.spanSize(size: Float, start: Int = 0, end: Int = this.length) {
    if (!validSpan(start, end)) return
    setSpan(RelativeSizeSpan(size), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}

/**
 * Unlike its siblings it returns the receiver, so calls can be chained; color is a colour resource
 * id, not an ARGB value.
 */
fun Spannable.spanColor(color: Int, start: Int = 0, end: Int = this.length): Spannable {
    if (!validSpan(start, end)) return this

    setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                OnsideSports.getInstance(),
                color
            )
        ), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return this
}

fun Spannable.spanStyle(typeface: Int, start: Int = 0, end: Int = this.length) {
    if (!validSpan(start, end)) return
    setSpan(StyleSpan(typeface), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}

fun Spannable.spanCompose(color: Int, start: Int = 0, end: Int = this.length) {
    if (start < 0 || end > this.length || start > end) return
    setSpan(
        BackgroundColorSpan(
            ContextCompat.getColor(
                OnsideSports.getInstance(),
                color
            )
        ), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
}

/**
 * Covers exactly one character, which the image draws over; insertIdx must be below length, e.g.
 * indices 0..4 for a length of 5.
 */
fun Spannable.spanImage(drawable: Drawable?, insertIdx: Int = 0) {
    if (insertIdx < 0 || insertIdx + 1 > this.length) return
    if (drawable == null) return
    setSpan(ImageSpan(drawable), insertIdx, insertIdx + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}

/**
 * Link text is painted in the app's blue with no underline; a movement method such as
 * LinkMovementMethod must be set on the view for clicks to reach click.
 */
fun Spannable.spanClick(click: Runnable, start: Int = 0, end: Int = this.length) {
    if (!validSpan(start, end)) return
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            click.run()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(OnsideSports.getInstance(), R.color.blue)
            ds.isUnderlineText = false
        }
    }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}

/**
 * Does nothing when the drawable from Util.starDrawable is null, as well as when insertIdx is out
 * of range.
 */
fun Spannable.spanStarImage(style: Int, stars: Int, textSize: Float, insertIdx: Int = 0) {
    if (insertIdx < 0 || insertIdx + 1 > this.length) return
    val drawable = Util.starDrawable(style, stars, textSize)
    drawable?.let {
        setSpan(
            ImageSpan(it, ImageSpan.ALIGN_BOTTOM),
            insertIdx,
            insertIdx + 1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
}

/**
 * Pairs without exactly one "=" are skipped and a repeated key keeps its last value:
 * "a=1&b&c=2=3&a=4" gives {a=4}. No URL decoding is done.
 */
val String.queryStringToMap: Map<String, String>
    get() {
        val result = mutableMapOf<String, String>()
        split("&").forEach {
            it.split("=")
                .takeIf { list -> list.size == 2 }
                ?.let { pair -> result[pair[0]] = pair[1] }
        }
        return result
    }

/**
 * "12.00" becomes "12"; "12.50" is left unchanged.
 */
val String.showOnlyDollarsIfNoCents: String get() = if (endsWith(".00")) dropLast(3) else this

/**
 * A space goes before every uppercase letter except the first character: "homeTeam" gives "home
 * Team", "ABC" gives "A B C".
 */
val String.wordsFromCamelCase: String
    get() {
        val builder = StringBuilder()
        forEachIndexed { index, c ->
            if (c.isUpperCase() && index != 0) builder.append(" ")
            builder.append(c)
        }

        return builder.toString()
    }

val String.fightEventFormatted: String
    get() = replace("Ufc", "UFC").replace("Mma", "MMA")

fun formatStats(
    label: CharSequence?,
    number: Number?,
    empty: CharSequence?,
    relativeSize: Float?,
    color: Int?,
    bold: Boolean = false
): CharSequence {
    // An explicit color wins; otherwise the colour comes from the number, with 0 used when the
    // number is null.
    val truColor = color ?: (number ?: 0).winLossColor
    val s = SpannableStringBuilder()
    if (label != null)
        s.append(label)
    // append returns the builder, so the check is null only when number is null, which is when the
    // empty text is used.
    if (number?.let { s.append(it.toStars) } == null)
        if (empty != null) s.append(empty)

    // Styling starts after the label, so only the value is coloured; with no value and no empty
    // text the range is empty and the spans have zero length.
    val start = label?.length ?: 0

    s.spanColor(truColor, start, s.length)
    if (relativeSize != null) s.spanSize(relativeSize, start, s.length)
    if (bold) s.spanFont("sans-serif-medium", start, s.length)

    return s
}

fun String.isOn(): Boolean = this == "on"
fun String.toDoubleIfNotEmpty(): Double = if (length > 0) toDouble() else 0.0

fun String?.toTBDIfEmptyOrNull(): String = if (isNullOrEmpty()) "TBD" else this

fun String?.toHtml(): Spanned? {

    // Null and empty both give null instead of an empty Spanned.
    if (this == null || this.isEmpty()) {
        return null
    }

    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)
}

/**
 * Matches a "<", any run of quoted strings or non-quote, non-">" characters, then ">", so "a <b>
 * c" is treated as HTML while "5 < 6" is not.
 */
private const val HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>"
private val pattern = Pattern.compile(HTML_PATTERN)
fun String?.isHtml() : Boolean {
    if (this == null) {
        return false
    }

    val matcher = pattern.matcher(this)
    return matcher.find()
}
