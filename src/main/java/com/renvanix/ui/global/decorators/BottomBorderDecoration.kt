/*
 * Draws a horizontal line across the bottom of each visible RecyclerView row after the rows are
 * drawn, so it sits on top of them; the colour is resolved once into one shared Paint when the
 * decoration is built.
 */
package com.renvanix.ui.global.decorators

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.util.Measure

class BottomBorderDecoration(
    @ColorRes private val color: Int,
    private val stroke: Int,
    val skipLast: Boolean = false
) : RecyclerView.ItemDecoration() {
    private var paint: Paint = Paint()

    constructor() : this(R.color.border, 1)

    constructor(@ColorRes color: Int) : this(color, 1)

    constructor(skipLast: Boolean) : this(skipLast = skipLast, color = R.color.border, stroke = 1)

    init {
        paint.color = ContextCompat.getColor(OnsideSports.instance, color)
        paint.strokeWidth = stroke.toFloat()
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val startIndex = 0
        // With skipLast the last attached child gets no line; maxOf clamps the end to 0, so with 0
        // children skipLast gives -1, which becomes 0, and nothing is drawn.
        val endIndex = maxOf(if (skipLast) parent.childCount - 1 else parent.childCount, 0)

        for (i in startIndex until endIndex) {
            val child = parent.getChildAt(i)
            // The line is raised by the stroke width so it falls inside the row's bottom edge, and
            // it runs from x 0 to the screen width, not the list's own width.
            canvas.drawLine(
                0f, (child.bottom - stroke).toFloat(),
                Measure.screen_width.toFloat(), (child.bottom - stroke).toFloat(), paint
            )
        }
    }
}
