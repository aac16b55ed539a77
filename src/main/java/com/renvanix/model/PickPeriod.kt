/*
 * Maps server period strings to enum values and display labels.
 */
package com.renvanix.model

import java.io.Serializable

enum class PickPeriod(val serverValue: String) : Serializable {
    Last7("last_7_days"),
    Last30("last_30_days"),
    Season("season_to_date"),
    Unknown("unknown")
    ;

    /**
     * Unknown falls to the else branch, so its label is empty.
     */
    val label: String
        get() = when (this) {
            Last7 -> "Record L7 Days"
            Last30 -> "Record L30 Days"
            Season -> "Overall Record"
            else -> ""
        }

    companion object {
        fun from(serverValue: String): PickPeriod {
            // Matching is exact, so any unlisted string, such as "Last_7_days", yields Unknown
            // instead of throwing.
            return values().firstOrNull { it.serverValue == serverValue } ?: Unknown
        }
    }
}
