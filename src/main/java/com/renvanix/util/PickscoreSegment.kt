/*
 * Maps a segment number from 1 to 7 to its color resource, resolved color or style; any other
 * number, including 0 or negatives, maps to the empty segment.
 */
package com.renvanix.util

import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.application.OnsideSports

object PickscoreSegment {

    fun colorRes(segment: Int): Int {
        return when (segment) {
            1 -> R.color.segment_1
            2 -> R.color.segment_2
            3 -> R.color.segment_3
            4 -> R.color.segment_4
            5 -> R.color.segment_5
            6 -> R.color.segment_6
            7 -> R.color.segment_7
            else -> R.color.segment_empty
        }
    }

    fun color(segment: Int): Int {
        // Resolves against the application context, so theme-dependent colors use the application
        // theme.
        return ContextCompat.getColor(OnsideSports.instance, colorRes(segment))
    }

    fun styleRes(segment: Int): Int {
        return when (segment) {
            1 -> R.style.segment1
            2 -> R.style.segment2
            3 -> R.style.segment3
            4 -> R.style.segment4
            5 -> R.style.segment5
            6 -> R.style.segment6
            7 -> R.style.segment7
            else -> R.style.segmentEmpty
        }
    }
}
