/*
 * EditText that forwards every selection change, after the base handling, to one optional
 * listener.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

class RenvanixEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Callback receiving the new selection start and end offsets.
     */
    interface SelectionChangedListener{
        fun onSelectionChanged(start: Int, end:Int)
    }

    private var listener: SelectionChangedListener? = null

    /**
     * Replaces any earlier listener; until one is set, selection changes are not forwarded.
     */
    fun setSelectionChangedListener(listener: SelectionChangedListener){
        this.listener = listener
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        listener?.onSelectionChanged(selStart, selEnd)
    }
}
