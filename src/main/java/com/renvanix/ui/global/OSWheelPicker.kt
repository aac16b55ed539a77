/*
 * Setting adapter copies all of the adapter's values into NumberPicker's displayed values, so the
 * picker's integer value is a position in the adapter. currentItem and scrollToValue translate
 * between that position and the text. Changes made inside the adapter afterwards show only after
 * adapter is set again.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * Scrolling wheel of text values given by an [Adapter]; the value in the middle of the wheel is
 * the current one.
 */
class OSWheelPicker : NumberPicker {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The values of the wheel, in order.
     */
    interface Adapter {
        fun getCount(): Int
        fun getValue(position: Int): String
        /**
         * The position of the value, or -1 when the adapter does not hold it.
         */
        fun getPosition(value: String): Int
    }

    var adapter: Adapter? = null
        set(value) {
            field = value
            val count = value?.getCount() ?: 0
            // The displayed values are cleared first: the range may not outgrow the old values.
            displayedValues = null
            minValue = 0
            // A null or empty adapter still gets a 0..0 range, since NumberPicker needs min <=
            // max; 5 values give 0..4.
            maxValue = if (count > 0) count - 1 else 0
            // Values are read once, here, so each position maps to the text the adapter had at
            // this moment.
            displayedValues = if (value != null && count > 0) Array(count) { value.getValue(it) } else null
            // Wrapping is off, so the wheel stops at the first and the last value.
            wrapSelectorWheel = false
        }

    /**
     * The value in the middle of the wheel, empty while the wheel has no values.
     */
    val currentItem: String
        get() {
            val adapter = adapter ?: return ""
            // value is a position in 0..count - 1 because of the range the setter gave the picker.
            return if (adapter.getCount() > 0) adapter.getValue(value) else ""
        }

    /**
     * Turns the wheel to the given value; a value the adapter does not hold leaves it where it is.
     */
    fun scrollToValue(item: String) {
        // A null adapter is treated as not holding the value.
        val position = adapter?.getPosition(item) ?: -1
        if (position >= 0) {
            value = position
        }
    }
}
