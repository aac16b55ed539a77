/*
 * Builds a horizontal row of tappable labels from a list of Toggle items and reports which one the
 * user picks. addToggles rebuilds the row on each call, inflating a left, centre or right styled
 * text view per toggle with a thin divider view between them. A tap goes through onTapped, which
 * ignores the already selected label, notifies the stored listener and then moves the highlight.
 * The listener and the highlighted state live on the views, so addToggles must run before taps
 * mean anything.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.util.Measure

/**
 * The [LinearLayout] that serves as a compound row-based view
 * for selecting an item from a group of items
 */
class ToggleBar : LinearLayout {

    private var listener: ToggleListener? = null
    /**
     * Declared but not read or written by the shown code; selection is tracked through each
     * child's isSelected.
     */
    private var selectedView: TextView? = null

    //region Inits ///////////////////////////////////////////////////////////////////////////////////////////////////////

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    //endregion Inits ////////////////////////////////////////////////////////////////////////////////////////////////////

    fun addToggles(toggles: List<Toggle>, listener: ToggleListener) {
        this.listener = listener
        // Clearing first means repeated calls replace the row instead of appending to it.
        removeAllViews()

        for (i in 0 until toggles.size) {
            val toggle = toggles[i]

            // Add the view
            val v = LayoutInflater.from(context).inflateAndAdd<View>(
                resource = when (i) {
                    0 -> R.layout.view_toggle_left
                    toggles.size - 1 -> R.layout.view_toggle_right
                    else -> R.layout.view_toggle_center
                },
                root = this
            ) as AppCompatTextView
            v.text = toggle.label
            v.setOnClickListener { onTapped(it, toggle) }
            v.isSelected = toggle.selected
            v.isEnabled = toggle.enable

            if (!toggle.enable) {
                // Disabled toggles also get the disabled text colour, because isEnabled alone does
                // not change it here.
                v.setTextColor(ContextCompat.getColor(context, R.color.nav_text_disabled))
            }

            // Add divider (if not last)
            if (i < toggles.size - 1) {
                val divider = View(context)
                // Width is 1.5f passed through Measure.densityInt; height fills the bar.
                divider.layoutParams = ViewGroup.LayoutParams(Measure.densityInt(1.5f), ViewGroup.LayoutParams.MATCH_PARENT)
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.blue))
                addView(divider)
            }
        }
    }

    //region Helpers /////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun onTapped(view: View, toggle: Toggle) {
        // Tapping the current selection neither notifies the listener nor changes views.
        if (view.isSelected) {
            return
        }

        // Let delegate know
        listener?.onToggleSelected(toggle)

        // Update views
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.isSelected) {
                getChildAt(i).isSelected = false
                // Stops at the first selected child, so if several toggles started selected only
                // the first is cleared.
                break
            }
        }
        view.isSelected = true
    }

    //endregion Helpers //////////////////////////////////////////////////////////////////////////////////////////////////

    //region Class Level Types ///////////////////////////////////////////////////////////////////////////////////////////

    interface ToggleListener {
        fun onToggleSelected(toggle: Toggle)
    }

    /**
     * obj carries caller data back through onToggleSelected; this class never reads it.
     */
    class Toggle(
        val label: String,
        val obj: Any,
        val selected: Boolean,
        val enable: Boolean = true
    )

    //endregion Class Level Types ////////////////////////////////////////////////////////////////////////////////////////
}
