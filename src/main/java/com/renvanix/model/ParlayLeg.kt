/*
 * Models one leg of a parlay: a chosen side of a line on a game, with an optional result string.
 * After deserialization, deserializationPostProcess copies the leg's game onto its line so both
 * hold the same game. Equality and hashing use id, line, game and selection but leave out result,
 * so a leg compares the same before and after scoring.
 */
package com.renvanix.model

import com.renvanix.model.betting.LineSelection
import java.io.Serializable

data class ParlayLeg(
        val id: Long,
        val line: Line,
        val lineSelection: LineSelection,
        val game: Game,
        val result: String? = null
): PostProcess, Serializable {
    /**
     * A leg counts as scored once any non-blank result is set, even a value other than win, loss
     * or push.
     */
    val isScored get() = !result.isNullOrBlank()
    val isWin get() = ("win" == result)
    val isLoss get() = ("loss" == result)
    val isPush get() = ("push" == result)

    @JvmOverloads
    fun getTicketLabel(mediumLabels: Boolean = false): StringBuffer = line.getTicketLabel(lineSelection, mediumLabels)

    override fun deserializationPostProcess() {
        this.line.game = this.game
    }

    fun getFactor() = this.line.calculateLegFactor(this.lineSelection)

    // The result is not part of a leg's identity
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ParlayLeg
        if (id != other.id) return false
        if (line != other.line) return false
        if (game != other.game) return false
        return lineSelection == other.lineSelection
    }

    override fun hashCode(): Int {
        var hash = id.hashCode()
        hash = 31 * hash + line.hashCode()
        hash = 31 * hash + game.hashCode()
        hash = 31 * hash + lineSelection.hashCode()
        return hash
    }
}
