/*
 * Smooth scroller that scrolls vertically only as far as needed to bring the target into view,
 * snapping to whichever edge applies.
 */
package com.renvanix.ui.global

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

class GameListScroller : LinearSmoothScroller {
	constructor(context: Context?) : super(context)

	override fun getVerticalSnapPreference(): Int {
		return SNAP_TO_ANY
	}
}
