/*
 * Holds one pick on a betting line with its consensus figures, per-segment performance, result
 * string and optional purchase details. After deserialization, deserializationPostProcess shares
 * one game between the pick and its line; the status properties read that game, so this step must
 * run first.
 */
package com.renvanix.model

import android.text.SpannableString
import com.google.gson.annotations.SerializedName
import com.renvanix.extensions.winLossColor
import com.renvanix.extensions.spanColor
import com.renvanix.model.betting.LineSelection
import com.renvanix.util.BestBetsRepo
import java.io.Serializable
import org.joda.time.DateTime

data class CorrelatedPick(
        val id: Int,
        val line: Line,
        val type: CorrelatedPickType,
        val lineSelection: LineSelection? = null,
        val leagueLevelRecord: String? = null,
        val consensusSegment: Double? = null,
        val consensusOverall: Double? = null,
        val pickerPerformance: PickerPerformance? = null,
        val segmentPerformance: List<CorrelatedPickPerformance> = emptyList(),
        val lineMoved: Boolean = false,
        val date: DateTime,
        val result: String? = null,
        @SerializedName("purchase") val purchaseInfo: CorrelatedPickPurchaseInfo? = null
) : PostProcess, Serializable {

    /**
     * Set by deserialization or copied from line.game in the post-process step; reading it before
     * either throws.
     */
    lateinit var game: Game

    override fun deserializationPostProcess() {
        // Share the game between the pick and its line, whichever side has it
        if (line.game == null) line.game = game else if (!::game.isInitialized) game = line.game!!
    }

    val isActive: Boolean
        get() = game.isScheduled && game.startDate.isAfterNow || game.isDelayed

    val isInProgress: Boolean
        get() = game.isInProgress

    val isComplete: Boolean
        get() = !isActive && !isInProgress

    val hasResult: Boolean
        get() = isWin || isLoss || isPush

    val isWin: Boolean
        get() = result == "win"

    val isLoss: Boolean
        get() = result == "loss"

    val isPush: Boolean
       get() = result == "push"

    val lineText: CharSequence
        get() {
            // Drop parenthesized parts and the "GM " prefix from the ticket label
            val line = this.line.getTicketLabel(lineSelection, false).replace(Regex("\\([^()]*\\)"), "").trim()
            var lineFormatted = line.toString()
            if (lineFormatted.startsWith("GM ")) {
                lineFormatted = lineFormatted.substring(3)
            }
            val resultNumber = resultNumber
            if (resultNumber != null) {
                // If spanColor yields null, the plain text is returned uncolored.
                return SpannableString(lineFormatted).spanColor(resultNumber.winLossColor) ?: lineFormatted
            } else {
                return lineFormatted
            }
        }

    val resultNumber: Float?
        get() = when {
            isWin -> 1f
            isLoss -> -1f
            isPush -> 0f
            else -> null
        }

    fun bestOverallRecord(leagueId: Int? = null): String {

        return BestBetsRepo.bestOverallRecord(segmentPerformance, leagueId)
    }
}
