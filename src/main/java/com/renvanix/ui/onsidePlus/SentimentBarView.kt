/*
 * Draws a horizontal split bar for one best-bet line. Its fill fraction comes from the implied
 * odds, or from the inverse of the all-pickers or top-pickers percent. update chooses the
 * background drawables and the left and right percent labels from that fraction. updateBar sizes
 * the fill from the measured container width and runs from the dimensions callback set up in
 * onFinishInflate.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.percentInt
import com.renvanix.extensions.onViewHasDimensions
import com.renvanix.model.BestBetLine
import kotlin.math.roundToInt

class SentimentBarView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle:Int) : super(context, attributeSet, defStyle)

    private var oddsPercent = 0F
    private var barPercent = 0F
    /**
     * This stays null until the container has a positive measured width or a caller passes a
     * positive width. While it is null, updateBar hides the bar.
     */
    private var barWidth:Float? = null
    private var noPickers = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        onViewHasDimensions(Runnable {
            // A zero width is ignored, so the stored width and the bar size stay as they were.
            if (findViewById<FrameLayout>(R.id.barContainerView)!!.width > 0) {
                barWidth = findViewById<FrameLayout>(R.id.barContainerView)!!.width.toFloat()
                updateBar()
            }
        })
    }

    fun update(betLine: BestBetLine?, type: Type, barWidth: Float? = null) {
        betLine?.let {
            // A null or non-positive width keeps the previously stored width.
            if (barWidth != null && barWidth > 0) {
                this.barWidth = barWidth
            }

            val bestBet = it.bestBet
            this.noPickers = false
            when (type) {
                Type.Odds -> {
                    barPercent = it.impliedPercent
                }
                Type.All -> {
                    noPickers = it.allPickers == 0
                    // For example, an allPercent of 0.3 gives a fill of 0.7.
                    barPercent = 1F - it.allPercent
                }
                Type.Top -> {
                    noPickers = it.topPickers == 0
                    barPercent = 1F - it.topPercent
                }
            }

            var leftText = ""
            var rightText = ""
            val isPick = it.isHomeOverPick

            findViewById<FrameLayout>(R.id.barContainerView)!!.setBackgroundResource(
                    if (noPickers) R.drawable.sentiment_bar_grey else R.drawable.sentiment_bar_background)
            findViewById<View>(R.id.barView)!!.setBackgroundResource(when {
                // A drawable id of 0 removes the fill background, leaving only the grey container.
                noPickers -> 0
                // Only an exact value of 1F gets the full drawable. A value a little below it,
                // such as 0.999F, still uses the partial one.
                barPercent == 1F -> R.drawable.sentiment_bar_full
                else -> R.drawable.sentiment_bar_partial
            })

            if (noPickers) {
                leftText = ""
                rightText = ""
            } else {
                leftText = barPercent.percentInt
                rightText = (1F - barPercent).percentInt

                // When one side reads 100%, the other side's 0% label is cleared so that only one
                // label shows.
                if (leftText == "100%") {
                    rightText = ""
                } else if (rightText == "100%") {
                    leftText = ""
                }
            }

            findViewById<AppCompatTextView>(R.id.textLeftView)!!.text = leftText
            findViewById<AppCompatTextView>(R.id.textRightView)!!.text = rightText
            findViewById<View>(R.id.lineView)!!.visibility = View.GONE
        }
    }

    private fun updateBar() {
        if (barWidth != null) {
            // For example, a width of 300 with a fraction of 0.7 gives a fill of 210 pixels.
            findViewById<View>(R.id.barView)!!.layoutParams.width = (barWidth!! * barPercent).roundToInt()

            val layoutParams = findViewById<View>(R.id.lineView)!!.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = (barWidth!! * oddsPercent).roundToInt()
            this.requestLayout()
        } else {
            findViewById<View>(R.id.lineView)!!.visibility = View.GONE
            findViewById<View>(R.id.barView)!!.visibility = View.GONE
        }
    }

    enum class Type {
        Odds, All, Top
    }
}
