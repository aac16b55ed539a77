/*
 * Holds one play-by-play football play as mutable fields and derives display text from them: down
 * and distance, a cleaned summary, quarter and clock from the play time, the ending yard line, and
 * whether the play should be skipped.
 */
package com.renvanix.model

import com.renvanix.extensions.ordinalAppended
import com.renvanix.extensions.secondsToFootballQuarter
import com.renvanix.extensions.secondsToMinutesInQuarter

class PBPFootballPlay {
    var update : Long = 0
    var type = ""
    var key = ""
    var official = false
    var possessionChanged = false
    var scoringPlay = false
    var overturned = false
    var summary: String = ""
    var points = 0
    var down = 0
    var yardsToGo: Int = -1
    var endYardsToGo = 0
    var endDown = 0
    var sequence = 0
    var scrimmage: PBPFootball.Yard? = null
    var ended: PBPFootball.Yard? = null
    var time : PBPFootball.Time? = null
    var classType: String = ""

    /**
     * Empty when down is 0 or less, so downs of 1 or more are the only ones that produce text.
     */
    val downAndDistance: String
        get() = if (down > 0) "${down.ordinalAppended} & $yardsToGo" else ""

    val summaryDisplay: String
        get() = summary.replace(Regex("\\b[0-9]{1,2}-"), "")

    val quarter: String
        get() = time?.seconds?.secondsToFootballQuarter ?: ""

    val quarterTime: String?
        get() = time?.seconds?.secondsToMinutesInQuarter

    val yardEnded: Int?
        get() = ended?.yards

    /**
     * True for summaries starting with a TV timeout or "End of" marker.
     */
    val ignore: Boolean
        get() = summary.startsWith("TV timeout") || summary.startsWith("End of")
}
