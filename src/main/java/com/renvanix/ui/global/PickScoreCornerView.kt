/*
 * Corner star image whose colour reflects a pick result. It hides itself once inflated and becomes
 * visible only when imageFor is called.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.renvanix.R

class PickScoreCornerView : AppCompatImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        visibility = View.GONE
    }

    /**
     * Chooses by sign. Null gives yellow, below zero red (for example -1.5), above zero green, and
     * exactly zero gray. NaN fails both comparisons, so it also gets gray.
     */
    fun imageFor(result: Float?) {
        val resId =
            if (result == null) {
                R.drawable.score_cell_corner_right_star_yellow
            } else if (result < 0) {
                R.drawable.score_cell_corner_right_star_red
            } else if (result > 0) {
                R.drawable.score_cell_corner_right_star_green
            } else {
                R.drawable.score_cell_corner_right_star_gray
            }
        setImageResource(resId)
        visibility = View.VISIBLE
    }
}
