/*
 * Shows five selectable time-frame labels and reports the chosen TimeFrame to a listener.
 * onFinishInflate wires the five child text views to this view through setDoubleClickListener, and
 * update stores the listener and marks the view for the current frame. On each click, onClick sets
 * the selection highlight across the children and then notifies the listener, so update must run
 * before clicks reach anyone.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.persistence.TimeFrame

/**
 * The [LinearLayout] that serves as a compound view
 * for selecting an item from today, last 2 days, last week, last month and all
 */
class TimeFrameToggleView : LinearLayout, View.OnClickListener {

    private var listener: TimeFrameSelectedListener? = null

    //region Inits ///////////////////////////////////////////////////////////////////////////////////////////////////////

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    //endregion Inits ////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Runs only when inflated from XML; each lookup uses !!, so the layout must contain all
        // five ids or inflation throws.
        findViewById<AppCompatTextView>(R.id.todayView)!!.setDoubleClickListener(this)
        findViewById<AppCompatTextView>(R.id.l2View)!!.setDoubleClickListener(this)
        findViewById<AppCompatTextView>(R.id.l7View)!!.setDoubleClickListener(this)
        findViewById<AppCompatTextView>(R.id.l30View)!!.setDoubleClickListener(this)
        findViewById<AppCompatTextView>(R.id.allView)!!.setDoubleClickListener(this)
    }

    /**
     * Selected-state is set only on the matching view here; any other view keeps whatever state it
     * had.
     */
    fun update(selectedTimeFrame: TimeFrame, listener: TimeFrameSelectedListener) {
        this.listener = listener

        when (selectedTimeFrame) {
            TimeFrame.today -> findViewById<AppCompatTextView>(R.id.todayView)!!.isSelected = true
            TimeFrame.last2 -> findViewById<AppCompatTextView>(R.id.l2View)!!.isSelected = true
            TimeFrame.last7 -> findViewById<AppCompatTextView>(R.id.l7View)!!.isSelected = true
            TimeFrame.last30 -> findViewById<AppCompatTextView>(R.id.l30View)!!.isSelected = true
            else -> findViewById<AppCompatTextView>(R.id.allView)!!.isSelected = true
        }
    }

    //region Callbacks ///////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onClick(view: View?) {
        // Only direct children are compared, so a clicked view nested deeper leaves every child
        // deselected; a null view also deselects all.
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = (view?.id == getChildAt(i).id)
        }
        // An id outside the five does nothing, and no callback fires while listener is still null.
        when (view?.id) {
            R.id.todayView -> listener?.onTimeFrameSelected(TimeFrame.today)
            R.id.l2View -> listener?.onTimeFrameSelected(TimeFrame.last2)
            R.id.l7View -> listener?.onTimeFrameSelected(TimeFrame.last7)
            R.id.l30View -> listener?.onTimeFrameSelected(TimeFrame.last30)
            R.id.allView -> listener?.onTimeFrameSelected(TimeFrame.all)
        }
    }

    //endregion Callbacks ////////////////////////////////////////////////////////////////////////////////////////////////
}
