/*
 * Custom RelativeLayout that paints a two-line separator across its full width on top of its
 * normal drawing: a white line at y=2 and a border-coloured line at y=1.
 */
package com.renvanix.ui.social.chat

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.util.Measure

class MessageBarView : RelativeLayout {
    private val paint = Paint()

    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { init() }

    private fun init() {
        // ViewGroups skip onDraw by default, so without this the separator lines would never be
        // drawn.
        setWillNotDraw(false)
        paint.strokeWidth = Measure.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = ContextCompat.getColor(context, R.color.white)
        canvas.drawLine(0F, 2f, width.toFloat(), 2f, paint)
        // The border line is drawn second, so it stays on top where the density-wide strokes
        // overlap.
        paint.color = ContextCompat.getColor(context, R.color.border)
        canvas.drawLine(0F, 1f, width.toFloat(), 1f, paint)
    }
}
