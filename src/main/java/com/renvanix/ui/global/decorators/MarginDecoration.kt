/*
 * Gives every RecyclerView item the same margin on all four sides, converting the dp size to
 * pixels once when the decoration is built.
 */
package com.renvanix.ui.global.decorators

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.renvanix.util.Measure

/**
 * Puts a margin of the given size in dp around every item.
 */
class MarginDecoration(margin: Int) : RecyclerView.ItemDecoration() {
    private val marginPx = Measure.densityInt(margin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each item gets the full margin, so two neighbouring items end up twice the margin apart,
        // e.g. 8 dp for a 4 dp margin.
        outRect.set(marginPx, marginPx, marginPx, marginPx)
    }
}
