package com.renvanix.ui.picks

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.spanFont
import com.renvanix.extensions.spanSize
import com.renvanix.model.Line
import com.renvanix.model.betting.LineSelection
import timber.log.Timber

class PickPagerButton : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun update(top: String, bottom: String, line: Line, selection: LineSelection, type: ButtonType, listener: LineSelectionListener?) {

        // Logging runs on every update, so it also runs for closed lines.
        Timber.d("line: ${line.closed}  ${line.updated}")

        // set text and tag
        val text = SpannableString("$top\n$bottom")

        // shrink the top text and set its font
        text.apply {
            // Only the first top.length characters, the top line, are resized to 85% and given the
            // font; the newline and the bottom text keep the view's style.
            spanSize(0.85f, top.length)
            spanFont("sans-serif", top.length)
        }

        this@PickPagerButton.text = text

        // tag the view by line and selection for later lookups
        this@PickPagerButton.tag = tagForLine(line, selection)

        // if the line is closed, set the disabled background
        if (line.closed) {
            // set the background based on position
            when (type) {
                ButtonType.Left -> setBackgroundResource(R.drawable.button_pick_left_disabled)
                ButtonType.Right -> setBackgroundResource(R.drawable.button_pick_right_disabled)
                else -> setBackgroundResource(R.drawable.button_pick_middle_disabled)
            }

        } else {
            // set the background based on position
            when (type) {
                ButtonType.Left -> setBackgroundResource(R.drawable.button_pick_left)
                ButtonType.Right -> setBackgroundResource(R.drawable.button_pick_right)
                else -> setBackgroundResource(R.drawable.button_pick_middle)
            }

            // add a click listener
            setOnClickListener {
                // mark the button as selected
                it.isSelected = true

                val summary = StringBuilder().apply {
                    // build the selection summary
                    if (top.last().isDigit()) {
                        append(top)
                        append(" (")
                        append(bottom)
                        append(')')
                    } else {
                        append(top)
                        append(' ')
                        append(bottom)
                    }
                }.toString()

                // selected!
                listener?.onLineSelected(line, selection, summary)
            }
        }
    }

    companion object {

        // Compose the tag from the line ID and selection
        fun tagForLine(line: Line, selection: LineSelection) = "${line.id}$selection"
    }
}
