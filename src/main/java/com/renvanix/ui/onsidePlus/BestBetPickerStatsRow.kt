/*
 * Shows one picker's avatar, six ROI/count stat cells and a timestamp, then tints the whole row by
 * the side the picker chose. update fills every cell through formatText, which stacks the ROI
 * above the count and sets only the ROI in a medium font.
 */
package com.renvanix.ui.onsidePlus

import android.view.View

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.formatTime
import com.renvanix.extensions.thousandFormat
import com.renvanix.extensions.spanFont
import com.renvanix.model.BestBetLine
import com.renvanix.model.BestBetPicker
import com.renvanix.ui.global.UserIconView

class BestBetPickerStatsRow : FrameLayout {

    private val tag = BestBetPickerStatsRow::class.java.simpleName

    /**
     * The view is looked up once on first access and cached, and the cast throws if the child with
     * this id is not a UserIconView.
     */
    val iconView by lazy { this.findViewById<View>(R.id.userIconView) as UserIconView }

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    fun update(picker: BestBetPicker, bestBetLine: BestBetLine) {
        iconView.imageUrl = picker.picture
        // A null ROI shows as "-", and the count under it goes through thousandFormat; the all and
        // league rows each map All, Year and Month to the left, mid and right cells.
        findViewById<AppCompatTextView>(R.id.allLeftView)!!.text = formatText(picker.allAllROI ?: "-", picker.allAll.thousandFormat)
        findViewById<AppCompatTextView>(R.id.allMidView)!!.text = formatText(picker.allYearROI ?: "-", picker.allYear.thousandFormat)
        findViewById<AppCompatTextView>(R.id.allRightView)!!.text = formatText(picker.allMonthROI ?: "-", picker.allMonth.thousandFormat)
        findViewById<AppCompatTextView>(R.id.leagueLeftView)!!.text = formatText(picker.leagueAllROI ?: "-", picker.leagueAll.thousandFormat)
        findViewById<AppCompatTextView>(R.id.leagueMidView)!!.text = formatText(picker.leagueYearROI ?: "-", picker.leagueYear.thousandFormat)
        findViewById<AppCompatTextView>(R.id.leagueRightView)!!.text = formatText(picker.leagueMonthROI ?: "-", picker.leagueMonth.thousandFormat)
        findViewById<AppCompatTextView>(R.id.timeView)!!.text = picker.created.formatTime(true)

        /** Color **/
        val color = when {
            // Only the exact string "home" picks the left colour; any other value, null included,
            // gets the right colour.
            picker.selection == "home" -> R.color.best_bet_picker_left
            else -> R.color.best_bet_picker_right
        }
        setBackgroundResource(color)
    }

    private fun formatText(roi: String, num: String): SpannableString {
        val text = roi + "\n" + num
        val spString = SpannableString(text)
        // The span covers indices 0 until roi.length, so for roi "-" only the dash is styled and
        // the newline and count keep the default font.
        spString.spanFont("sans-serif-medium", 0, roi.length)
        return spString
    }
}
