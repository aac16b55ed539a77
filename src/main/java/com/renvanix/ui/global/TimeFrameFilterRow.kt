/*
 * Provides a filter row that sets its label to "Time" and hands the selected time frame and
 * listener on to its TimeFrameToggleView child. If no selection is passed, TimeFrame.all is used.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.persistence.TimeFrame

class TimeFrameFilterRow : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun update(selectedTimeFrame: TimeFrame = TimeFrame.all, listener: TimeFrameSelectedListener) {

        findViewById<AppCompatTextView>( R.id.labelView)!!.text = "Time"
        (findViewById<View>(R.id.timeFrameToggle) as TimeFrameToggleView).update(selectedTimeFrame, listener)
    }
}
