/*
 * Header row of the advanced stats table: update passes the titles to the StatRow helper
 * updateRow, which writes them into the children of R.id.rowLayout, so the titles line up with the
 * values in the stat rows.
 */
package com.renvanix.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.renvanix.R

/**
 * Header row of the advanced stats table: the column titles are written into the TextView children
 * of R.id.rowLayout in order, as the stat rows below it do with their values.
 */
class AdvStatHeaderRow : LinearLayout, StatRow {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun update(cols: List<String>) {
        updateRow(cols, findViewById<LinearLayout>(R.id.rowLayout)!!)
    }
}
