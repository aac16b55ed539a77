/*
 * Renders a label and a row of toggle TextViews, one per Choice, with inflated separators between
 * them. update rebuilds the row and stores the choices and listener. A tap on an unselected choice
 * updates both the views and the Choice objects, then reports the choice's value.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.forEach
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.util.Measure

class ChoiceFilterRow : FrameLayout {

    /**
     * lateinit: update must run before any tap reaches choiceTapped, or accessing it throws.
     */
    lateinit var listener: ChoiceSelectedListener
    var choices = listOf<Choice>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Rebuilds from scratch. Three choices give the children choice, border, choice, border,
     * choice.
     */
    fun update(label: String, choices: List<Choice>, listener: ChoiceSelectedListener) {
        this.listener = listener
        this.choices = choices
        findViewById<AppCompatTextView>(R.id.labelView)!!.text = label
        findViewById<LinearLayout>(R.id.choiceLayout)!!.removeAllViews()
        for ((idx, choice) in choices.withIndex()) {
            if (idx != 0) {
                LayoutInflater.from(context).inflate(R.layout.view_toggle_border, findViewById<LinearLayout>(R.id.choiceLayout), true)
            }
            findViewById<LinearLayout>(R.id.choiceLayout)!!.addView(viewFor(choice, idx))
        }
    }

    private fun viewFor(choice: Choice, idx: Int): TextView {

        // First is styled left, last right, the rest middle. With a single choice, index 0 matches
        // the first branch, so it gets the left style.
        val style = when (idx) {
            0 -> R.style.timeFrameToggleItemLeft
            choices.size-1 -> R.style.timeFrameToggleItemRight
            else -> R.style.timeFrameToggleItem
        }
        return TextView(context,null,0,style).apply {
            text = choice.label
            isSelected = choice.selected
            // Rows with fewer than four choices give each toggle a minimum width of
            // Measure.densityInt(50).
            if (choices.size < 4) {
                minWidth = Measure.densityInt(50)
            }
            setDoubleClickListener(View.OnClickListener { choiceTapped(choice) })
        }

    }

    private fun choiceTapped(choice: Choice) {

        // Tapping the already-selected choice does nothing and sends no callback.
        if (choice.selected) { return }
        var index = 0
        // index advances only for TextView children, so the separators are skipped as long as they
        // are not TextViews.
        findViewById<LinearLayout>(R.id.choiceLayout)!!.forEach { view ->
            (view as? TextView)?.let {
                val sel = choices[index] == choice
                it.isSelected = sel
                // Mutates the shared Choice objects, so the caller's list reflects the new
                // selection.
                choices[index].selected = sel
                index++
            }
        }
        findViewById<LinearLayout>(R.id.choiceLayout)!!.invalidate()
        // Reports the value, not the label.
        listener.onChoiceSelected(choice.value)
    }
}
