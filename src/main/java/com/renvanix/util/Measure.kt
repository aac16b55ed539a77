/*
 * Caches display density and screen size once, when the object is first used, and converts dp
 * values to pixels by multiplying by density.
 */
package com.renvanix.util

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import com.renvanix.application.OnsideSports

object Measure {
    @JvmField var screen_width: Int = 0
    @JvmField var screen_height: Int = 0
    @JvmField val density: Float
    val densityDpi: Float

    init {
        val res = OnsideSports.instance.resources
        density = res.displayMetrics.density
        densityDpi = res.displayMetrics.densityDpi.toFloat()

        val wm = OnsideSports.instance.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        // Read only once, so screen_width and screen_height keep the orientation at first access
        // unless reassigned.
        wm.defaultDisplay.getSize(size)
        screen_width = size.x
        screen_height = size.y
    }

    @JvmStatic fun densityInt(num: Int): Int {
        // Truncates toward zero: 15 at density 2.625 gives 39.375, returned as 39.
        return (num * density).toInt()
    }

    @JvmStatic fun densityInt(num: Float): Int {
        return (num * density).toInt()
    }

    @JvmStatic fun densityFloat(num: Int): Float {
        return num * density
    }

    @JvmStatic fun densityFloat(num: Float): Float {
        return num * density
    }

    /**
     * Returns the view's top-left screen position as [x, y], or [0, 0] for a null view.
     */
    fun viewOffset(view: View?): IntArray {
        val viewOffset = intArrayOf(0, 0)
        view?.getLocationOnScreen(viewOffset)
        return viewOffset
    }
}
