/*
 * Span that applies its typeface both when text is measured and when it is drawn, so layout widths
 * match the rendered glyphs. A null typeface leaves the paint unchanged.
 */
package com.renvanix.ui

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(val typeface: Typeface?) : MetricAffectingSpan() {
    override fun updateDrawState(drawState: TextPaint) {
        apply(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    private fun apply(paint: Paint) {
        typeface?.let {
            // Styles the previous typeface had but the new one lacks are faked on the paint
            val oldStyle = paint.typeface?.style ?: 0
            // Example: an old bold-italic style (3) with a new italic typeface (2) gives 3 and not
            // 2, which is 1, so only bold is faked.
            val fakeStyle = oldStyle and it.style.inv()
            if (fakeStyle and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }

            if (fakeStyle and Typeface.ITALIC != 0) {
                paint.textSkewX = -0.25f
            }

            paint.typeface = it
        }
    }
}
