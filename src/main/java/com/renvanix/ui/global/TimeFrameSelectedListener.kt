/*
 * Defines the callback that TimeFrameFilterRow.update passes on to receive a chosen TimeFrame.
 */
package com.renvanix.ui.global

import com.renvanix.persistence.TimeFrame

interface TimeFrameSelectedListener {
    fun onTimeFrameSelected(timeFrame: TimeFrame)
}
