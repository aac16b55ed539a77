/*
 * Renders one filter row: a label, an optional tinted leading icon, and a chevron that shows
 * whether the row's children are expanded. The update method sets everything from a FilterItem and
 * three flags. The toggle method only animates the chevron and changes the selected state.
 */
package com.renvanix.ui.global.nav

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.renvanix.R
import com.renvanix.extensions.bind

class FilterNavItemView : FrameLayout {
    val labelView: TextView by bind(R.id.labelView)
    val chevronView: ImageView by bind(R.id.chevronView)

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle)

    fun update(item: FilterItem, selected: Boolean, hasChildren: Boolean, expanded: Boolean) {
        // When a child is selected, the text joins the parent and child labels with a colon, for
        // example "Leagues: East".
        labelView.text = item.selectedChild?.let {
            "${item.label}: ${it.label}"
        } ?: item.label
        // Child rows get no icon. All other rows get the FilterItem's icon, tinted with text_gray.
        labelView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResource()?.takeUnless { item.child }?.apply {
            DrawableCompat.setTint(this, ContextCompat.getColor(context, R.color.text_gray))
        }, null, null, null)
        chevronView.visibility = if (hasChildren) View.VISIBLE else View.GONE
        isSelected = selected || expanded
        chevronView.rotation = if (expanded) 180.0f else 0.0f
        labelView.gravity = if (item.child) Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL else Gravity.START or Gravity.CENTER_VERTICAL
        // The expanded background takes priority over the child background, which takes priority
        // over the default.
        val color = if (expanded) {
            R.color.highlight_background_light_blue
        } else if (item.child) {
            R.color.league_list_child_background
        } else {
            R.color.league_list_background
        }
        setBackgroundColor(ContextCompat.getColor(context, color))
    }

    fun toggle(expanded: Boolean) {
        chevronView.animate().rotation(if (expanded) 180.0f else 0.0f).start()
        // Unlike update, the selected state here follows only expanded, and the background, label
        // and icon are left as they were.
        isSelected = expanded
    }
}
