/*
 * Holds one segment's record, win percentage and ROI for a period and optional league. The display
 * properties format both rates through percentDecOptional, and missing text fields default to "-".
 */
package com.renvanix.model

import com.renvanix.extensions.percentDecOptional
import java.io.Serializable

data class CorrelatedPickPerformance(
        val description: String,
        val winPercentage: Double = 0.0,
        val roi: Double = 0.0,
        val record: String = "-",
        val cumulativeUnits: String = "-",
        val league: League? = null,
        val period: PickPeriod
) : Serializable {

    val winPercentageDisplay: String
        get() = winPercentage.percentDecOptional

    val roiDisplay: String
        get() = roi.percentDecOptional
}
