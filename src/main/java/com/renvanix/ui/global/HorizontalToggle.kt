/*
 * A label toggle that splits its measured width evenly among the labels, slides a highlight under
 * the chosen one and reports taps to a listener. Setting the labels or finishing the first layout
 * rebuilds the item views, sizing and placing each label by left margin. A tap picks a position
 * from its x coordinate, scrolls the inner scroll view so the slider sits under that label,
 * recolours the labels and notifies the listener. One of the two setupWith methods must be called
 * first. It installs that listener and keeps the toggle in step with a RecyclerView or a
 * HorizontalPager.
 */
package com.renvanix.ui.global

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.extensions.onViewHasDimensions
import com.renvanix.util.Utils
import kotlin.math.roundToInt

class HorizontalToggle : FrameLayout {

    private lateinit var smoothScroller: LinearSmoothScroller
    /**
     * Stays -1 until the view has been measured, and updateViews does nothing while it is -1.
     */
    private var overallWidth = -1
    private var listener: ToggleChangeListener? = null
    var position: Int = 0
        private set

    var labels: List<String> = emptyList()
        set(value) {
            field = value
            updateViews()
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Even share of the width per label, with a floor of one label so an empty list does not
     * divide by zero. For example, 900 px and 3 labels gives 300.
     */
    private val itemWidth: Int
        get() = (overallWidth.toFloat() / Math.max(labels.size, 1)).roundToInt()

    public override fun onFinishInflate() {
        super.onFinishInflate()

        // The width is only known after layout, so it is captured in a callback and the views are
        // built then.
        onViewHasDimensions(Runnable {
            overallWidth = width

            updateViews()
        })
    }

    fun setupWith(
        recyclerView: RecyclerView,
        onPageChange: Runnable? = null,
        onSwipe: Runnable? = null
    ) {
        // This must be set before any tap reaches the listener below, because the listener reads
        // this lateinit field.
        smoothScroller = SmoothScroller(context)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // The toggle is synced only once scrolling stops. It follows the first visible
                // item and calls onSwipe only when that item differs from the current position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val newPosition = layoutManager.findFirstVisibleItemPosition()

                    if (newPosition != position) {
                        scrollToPosition(newPosition)
                        onSwipe?.run()
                    }
                }
            }
        })

        this.listener = object : ToggleChangeListener {
            override fun togglePositionChanged(position: Int) {
                // A -1 position is ignored, so no scroll or callback happens.
                if (position == -1) {
                    return
                }

                smoothScroller.targetPosition = position
                recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
                onPageChange?.run()

                this@HorizontalToggle.position = position
            }
        }

    }

    @JvmOverloads
    fun setupWith(
        pager: HorizontalPager,
        onPageChange: Runnable? = null
    ) {
        this.listener = object : ToggleChangeListener {
            override fun togglePositionChanged(position: Int) {
                pager.scrollToPosition(position)
            }
        }

        pager.setOnPageChangeListener(object : HorizontalPager.OnPageChangeListener {
            override fun onPageChanged(newPage: Int) {
                scrollToPosition(newPage)
                onPageChange?.run()
            }
        })
    }

    /**
     * Needs both a measured width and at least one label. The labels setter and onFinishInflate
     * both call it, so it works whichever of those happens last.
     */
    fun updateViews() {
        if (overallWidth == -1 || labels.isEmpty()) {
            return
        }

        findViewById<HorizontalScrollView>(R.id.scrollView)!!.visibility = View.VISIBLE
        val width = itemWidth
        (findViewById<FrameLayout>(R.id.itemLayout))!!.removeAllViews()

        for (itemLabel in labels) {
            (LayoutInflater.from(context).inflateAndAdd<View>(R.layout.view_horizontaltoggle_item, findViewById<FrameLayout>(R.id.itemLayout)!!)  as TextView).text = itemLabel
        }

        (findViewById<AppCompatImageView>(R.id.sliderView))!!.layoutParams = LinearLayout.LayoutParams(width, MATCH_PARENT)

        // Every label gets the same width and is offset by its index times that width, so labels
        // sit side by side inside the FrameLayout.
        for (i in 0 until (findViewById<FrameLayout>(R.id.itemLayout))!!.childCount) {
            setItemMargin((findViewById<FrameLayout>(R.id.itemLayout))!!.getChildAt(i), i)
        }

        (findViewById<Space>(R.id.leftSpace))!!.layoutParams = LinearLayout.LayoutParams(overallWidth - width, MATCH_PARENT)
        (findViewById<Space>(R.id.rightSpace))!!.layoutParams = LinearLayout.LayoutParams(overallWidth - width, MATCH_PARENT)

        // After rebuilding, the stored position is restored without animation after a 100 ms
        // delay.
        Utils.runOnUiThread(context as? Activity, Runnable { scrollToPosition(position, false) }, 100)
    }

    private fun setItemMargin(view: View, idx: Int) {
        val params = LayoutParams(itemWidth, MATCH_PARENT)
        params.leftMargin = idx * itemWidth
        view.layoutParams = params
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        // A finger lift anywhere is consumed here and turned into a selection. Other events still
        // pass through to the children.
        if (e.action == MotionEvent.ACTION_UP) {
            positionChanged(getPositionFromTouch(e.x))
            return true
        }

        return super.dispatchTouchEvent(e)
    }

    private fun getPositionFromTouch(xPos: Float): Int {
        // With 300 px items, a tap at x=450 gives floor(1.5) = 1.
        return Math.floor(xPos.toDouble() / itemWidth).toInt()
    }

    private fun positionChanged(position: Int) {
        scrollToPosition(position)
        listener?.togglePositionChanged(position)
    }

    @JvmOverloads
    fun scrollToPosition(position: Int, animated: Boolean = true) {
        // The scroll offset runs opposite to the index. With 3 labels of 300 px, position 0
        // scrolls to 600, position 1 to 300 and position 2 to 0.
        val xPos = (labels.size - 1 - position) * itemWidth

        if (animated) {
            (findViewById<HorizontalScrollView>(R.id.scrollView))!!.smoothScrollTo(xPos, 0)
        } else {
            (findViewById<HorizontalScrollView>(R.id.scrollView))!!.scrollTo(xPos, 0)
        }

        highlightPosition(position)
        this.position = position
    }

    private fun highlightPosition(newPosition: Int) {
        for (i in 0 until (findViewById<FrameLayout>(R.id.itemLayout))!!.childCount) {
            val color = if (i == newPosition) R.color.blue else R.color.toggle_normal
            ((findViewById<FrameLayout>(R.id.itemLayout))!!.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(context, color))
        }
    }

    /**
     * Clears the labels and the position but leaves the labels list as it was. Setting labels
     * again, or calling updateViews, rebuilds them.
     */
    fun reset() {
        (findViewById<FrameLayout>(R.id.itemLayout))!!.removeAllViews()
        position = 0
    }

    /**
     * Any snap position is accepted, so the smooth scroll stops as soon as the target item is
     * visible.
     */
    class SmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_ANY
        }
    }

    interface ToggleChangeListener {
        fun togglePositionChanged(position: Int)
    }
}
