/*
 * Win percentage, ROI and total picks, each nullable and defaulting to null.
 */
package com.renvanix.model

import java.io.Serializable

data class PickerPerformance(
    val winPercentage: Double? = null,
    val roi: Double? = null,
    val totalPicks: Int? = null
) : Serializable
