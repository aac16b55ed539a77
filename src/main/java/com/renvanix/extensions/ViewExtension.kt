/*
 * Kotlin extension helpers for Android views, grouped by job: lazy view lookups, inflating into a
 * parent, waiting for layout, throttled clicks, keyboard control, visibility toggles and styling
 * of filter switches and buttons. Each bind returns a Lazy that looks the view up on first access,
 * not when declared. onViewHasDimensions builds on onGlobalLayout, and show is defined through
 * hide. forFilter calls setDrawableForFilter to tint and place its icon.
 */
package com.renvanix.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.renvanix.R
import com.renvanix.util.Measure

/**
 * Shortcut for [Activity.findViewById]
 */
fun <T : View> Activity.bind(@IdRes res: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // LazyThreadSafetyMode.NONE skips locking, so first access must happen after the content view
    // is set; a missing id throws here.
    findViewById<T>(res)!!
}

/**
 * Shortcut for [Fragment.getView#findViewById]
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> Fragment.bind(@IdRes res: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    view?.findViewById<View>(res) as T
}

/**
 * Shortcut for [View.findViewById]
 */
fun <T : View> View.bind(@IdRes res: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    findViewById<T>(res)!!
}

/**
 * Shortcut to inflate a view and add it to [root] using shorter syntax
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> LayoutInflater.inflateAndAdd(@LayoutRes resource: Int, root: ViewGroup): T {
    // Inflating with attachToRoot false still lets root shape the layout params, while the view is
    // added explicitly below.
    val view = inflate(resource, root, false)
    root.addView(view)
    return view as T
}

/**
 * Runs [onComplete] once, on the next global layout pass
 */
fun View.onGlobalLayout(onComplete: Runnable) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing itself before running keeps the callback to one call, even if later layouts
            // follow.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            onComplete.run()
        }
    })
}

fun View.onViewHasDimensions(onComplete: Runnable) {
    // Both sides must be positive; otherwise the callback waits for one layout pass and does not
    // check the size again.
    if (width > 0 && height > 0) {
        onComplete.run()
    }
    else {
        onGlobalLayout(onComplete)
    }
}

/**
 * A [View.OnClickListener] that ignores further clicks made within [waitMillis] of the last handled one
 */
@JvmOverloads
fun View.setDoubleClickListener(listener: View.OnClickListener, waitMillis: Long = 1000) {
    // Each call keeps its own timestamp, captured by the listener below.
    var lastClickTime = 0L
    setOnClickListener(object: View.OnClickListener {
        override fun onClick(view: View?) {
            // The check is strict. With waitMillis 1000 and a click handled at 5000 ms, clicks up
            // to 6000 ms are dropped and one at 6001 ms runs.
            if (System.currentTimeMillis() > lastClickTime + waitMillis) {
                listener.onClick(view)
                // The time is taken after the listener returns, so a slow listener extends the
                // blocked window.
                lastClickTime = System.currentTimeMillis()
            }
        }
    })
}

fun View.showKeyboard() {
    val input = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    input.showSoftInput(this, 0)
}

fun View.hideKeyboard() {
    val input = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    input.hideSoftInputFromWindow(this.windowToken, 0)
}

fun TextView.starIcon(@StyleRes styleRes: Int, stars: Int, index: Int=0) {
    val spannable = SpannableString(text)
    spannable.spanStarImage(styleRes, stars, textSize + Measure.densityFloat(6), index)
    text = spannable
}

fun View.hide(condition: Boolean = true) {
    // Both states use GONE rather than INVISIBLE, so a hidden view gives up its layout space.
    visibility = if (condition) View.GONE else View.VISIBLE
}

fun View.show(condition: Boolean = true) {
    hide(!condition)
}

fun SwitchCompat.forFilter(label: String, selected: Boolean, icon: Drawable?): SwitchCompat {
    text = label
    setDrawableForFilter(icon)
    // A reused switch keeps its previous listener, which must not hear this change.
    setOnCheckedChangeListener(null)
    isChecked = selected
    // Returning the switch allows the setup to be chained.
    return this
}

fun SwitchCompat.setDrawableForFilter(icon: Drawable?) {
    icon?.let {
        DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.text_gray))
        // The intrinsic-bounds variant sizes the icon itself; a null icon clears all four
        // drawables.
        setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
    } ?: setCompoundDrawables(null, null, null, null)
}

var List<View>.isVisible
    get() = all { it.isVisible }
    set(value) {
        forEach { it.isVisible = value }
    }

fun Button.setActiveButton(context: Context) {
    this.background = ContextCompat.getDrawable(context, R.drawable.button_blueborder)
    this.setTextColor(ContextCompat.getColor(context, R.color.text_button_blueborder))
}

fun Button.setInActiveButton(context: Context) {
    this.background = ContextCompat.getDrawable(context, R.drawable.button_grayborder)
    this.setTextColor(ContextCompat.getColor(context, R.color.light_gray))
}
