/*
 * Replaces the default smooth scroll with one whose fit distance aligns centres instead of edges.
 */
package com.renvanix.ui.global.calendar

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal layout of the calendar bar; a smooth scroll to an item brings it to the middle of
 * the bar.
 */
class CalendarLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
                // This is the distance between the two centres. With a box of 0..1000 and a view
                // at 100..200 it is 500 - 150 = 350, moving the view's centre onto the bar's
                // centre. snapPreference is ignored.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
            }
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
