/*
 * TextView extensions that set compound drawables from remote images or resources, set text
 * colours from resource ids, and route link clicks to a callback. Team logo helpers pass the logo
 * URL on to addImageFor, doing nothing when a team has no URL. addImageFor loads asynchronously
 * with Picasso and puts the bitmap into one of the four drawable slots, keeping the other three.
 * Its load target stays in pendingTargets from just before the load starts until one of its
 * callbacks runs.
 */
package com.renvanix.extensions

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Size
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.renvanix.model.Team
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import timber.log.Timber

// Picasso holds targets weakly, so pending targets are kept here until their load finishes.
private val pendingTargets = mutableSetOf<Target>()

fun TextView.addLogoFor(team: Team, size: Int, position: Int = 0) {
    team.logoUrl?.let {
        addImageFor(it, size, size, position)
    }
}

fun TextView.addLogoWithPadding(team: Team, size: Int, position: Int = 0, padding: Int = 10) {
    team.logoUrl?.let {
        addImageFor(it, size, size, position, padding)
    }
}

fun TextView.addLogoFor(team: Team, size: Size, position: Int = 0) {
    team.logoUrl?.let {
        addImageFor(it, size.width, size.height, position)
    }
}

fun TextView.addLogoFor(team: Team, width: Int, height: Int, position: Int = 0) {
    team.logoUrl?.let {
        addImageFor(it, width, height, position)
    }
}

fun TextView.addImageFor(url: String, size: Int, position: Int = 0) {
    addImageFor(url, size, size, position)
}

/**
 * Position indexes the compound drawable slots in left, top, right, bottom order, so only 0 to 3
 * are accepted.
 */
fun TextView.addImageFor(url: String, width: Int, height: Int, position: Int = 0, padding: Int = 10) {
    if (position > 3 || position < 0) {
        Timber.w("position out of bounds: $position")
        return
    }

    Picasso.get()
        .load(url)
        .into(object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                pendingTargets.remove(this)
                // Starts from the current drawables so the other three slots survive; setBounds is
                // required because setCompoundDrawables draws each drawable at its existing
                // bounds.
                val drawables = compoundDrawables.apply {
                    this[position] = BitmapDrawable(resources, bitmap)
                    this[position].setBounds(0, 0, width, height)
                }
                setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
                compoundDrawablePadding = padding
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                pendingTargets.remove(this)
                Timber.w("addImageFor : $url")
            }

        }.also { pendingTargets.add(it) })
}

fun TextView.setColor(@ColorRes rId: Int) = setTextColor(ContextCompat.getColor(context, rId))

/**
 * rId is a drawable resource id; the other three slots get 0, which clears any drawable they held.
 */
fun TextView.setDrawable(rId: Int, position: Int = 0, padding: Int = 10) {
    if (position > 3 || position < 0) {
        Timber.w("position out of bounds: $position")
        return
    }

    val drawables = arrayOf(0, 0, 0, 0).apply { this[position] = rId }

    setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
    compoundDrawablePadding = padding
}

/**
 * Each URLSpan is replaced by a ClickableSpan over the same range that passes the span's URL to
 * onClicked, so the link no longer opens on its own; with a null callback the link does nothing
 * when clicked.
 */
fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    val spannableString = SpannableStringBuilder.valueOf(this.text)
    val urls = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)
    for (span in urls) {
        val start = spannableString.getSpanStart(span)
        val end = spannableString.getSpanEnd(span)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClicked?.invoke(span.url)
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.removeSpan(span)
    }
    this.text = spannableString
    // Without LinkMovementMethod the view does not deliver touches to the clickable spans.
    this.movementMethod = LinkMovementMethod.getInstance()
}
