/*
 * Fills a row layout's TextViews from a list of column strings and hides any TextViews left over.
 * Children that are not TextViews are skipped and do not use up a column.
 */
@file:JvmName("StatRowKt")

package com.renvanix.ui.stats

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

fun StatRow.updateRow(cols: List<String>, layout: ViewGroup) {
    var index = 0
    for (column in 0 until layout.childCount) {
        layout.getChildAt(column).let {
            if (it is TextView) {
                // The index counts TextViews only. With four TextViews and two columns, the first
                // two show cols[0] and cols[1], and the last two become GONE. Columns beyond the
                // last TextView are ignored.
                if (cols.size <= index) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    it.text = cols[index]
                }
                index++
            }
        }
    }
}
