/*
 * Adds no behaviour: it is a RecyclerView under its own type, with the standard constructors for
 * code and for XML inflation.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * List of a bottom menu whose rows may hold lists of their own.
 */
class NestedRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
