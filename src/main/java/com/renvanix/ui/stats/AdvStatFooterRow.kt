/*
 * A horizontal footer row that shows its text child when given text and hides it when given none.
 */
package com.renvanix.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R

class AdvStatFooterRow : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Expects a child with id textView already inflated in this row. A null text sets it to GONE
     * so it takes no space. Any non-null string, including an empty one, shows it.
     */
    fun update(text: String?) {
        val textView = findViewById<AppCompatTextView>(R.id.textView)!!
        text?.let {
            textView.text = text
            textView.visibility = View.VISIBLE
        } ?: run {
            textView.visibility = View.GONE
        }
    }
}
