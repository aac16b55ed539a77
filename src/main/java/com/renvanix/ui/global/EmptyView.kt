/*
 * Controls an empty-state layout made of a message, a primary button with a border view, and a
 * second button, all looked up by id on every call. Each setter makes only its own views visible
 * and never hides others, so callers run clear first to reset the layout before configuring it.
 * The Int overloads resolve a string resource and then delegate.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener

class EmptyView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    /**
     * Hides all four views but keeps their text, listeners and any blue-border styling.
     */
    fun clear() {
        findViewById<AppCompatTextView>(R.id.emptyTextView)!!.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.emptyButtonView)!!.visibility = View.GONE
        findViewById<View>(R.id.emptyBorderView)!!.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.emptySecondButtonView)!!.visibility = View.GONE
    }

    fun setText(text: CharSequence) {
        findViewById<AppCompatTextView>(R.id.emptyTextView)!!.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.emptyTextView)!!.text = text
    }

    fun setText(res: Int) = setText(resources.getString(res))

    fun setButton(text: CharSequence, onClick: View.OnClickListener) {
        findViewById<AppCompatTextView>(R.id.emptyButtonView)!!.visibility = View.VISIBLE
        // The border view appears only with the primary button, not with the second button.
        findViewById<View>(R.id.emptyBorderView)!!.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.emptyButtonView)!!.text = text
        findViewById<AppCompatTextView>(R.id.emptyButtonView)!!.setDoubleClickListener(onClick)
    }

    /**
     * Resolves the string resource, then uses the CharSequence version.
     */
    fun setButton(res: Int, onClick: OnClickListener) = setButton(resources.getString(res), onClick)

    fun setSecondButton(text: CharSequence, onClick: View.OnClickListener) {
        findViewById<AppCompatTextView>(R.id.emptySecondButtonView)!!.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.emptySecondButtonView)!!.text = text
        // Replaces any listener set by an earlier call.
        findViewById<AppCompatTextView>(R.id.emptySecondButtonView)!!.setDoubleClickListener(onClick)
    }

    fun setSecondButtonBlueBorder(text: CharSequence, onClick: View.OnClickListener) {
        // The background and text color stay after clear or a later setSecondButton, since nothing
        // here restores them.
        findViewById<AppCompatTextView>(R.id.emptySecondButtonView)!!.setBackgroundResource(R.drawable.button_blueborder)
        findViewById<AppCompatTextView>(R.id.emptySecondButtonView)!!.setTextColor(ContextCompat.getColor(context, R.color.text_button_blueborder))
        setSecondButton(text , onClick)
    }

    /**
     * Resolves the string resource, then uses the CharSequence version.
     */
    fun setSecondButton(res: Int, onClick: OnClickListener) = setSecondButton(resources.getString(res), onClick)
}
