/*
 * Models a user's pick on one side of a line, with star and bankroll stakes, an optional outcome
 * and discussion data. The pick's game lives on its line, so from() and updateGame write it there,
 * and deserializationPostProcess moves the server-sent game onto the line. Most result and score
 * accessors read through outcome and fall back to null, zero or false when it is absent.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.model.betting.LineSelection
import com.renvanix.ui.Commentable
import java.io.Serializable
import org.joda.time.DateTime
import kotlin.math.roundToInt

data class Pick(
    val id: Long,
    val line: Line,
    val lineSelection: LineSelection,
    val confidence: Int = 0,
    @get:JvmName("getStarRisk") @SerializedName("risk") val starRisk: Float? = null,
    @get:JvmName("getStarToWin") @SerializedName("toWin") val starToWin: Float? = null,
    val user: UserHandle = UserHandle(),
    val bankrollRisk: Float? = null,
    val bankrollToWin: Float? = null,
    val bankrollNetResult: Float? = null,
    val toWinMode: Boolean = false,
    val time: DateTime? = null,
    val comment: String? = null,
    val userRef: UserReference? = null,
    val outcome: PickOutcome? = null,
    val discussionStub: DiscussionStub? = null,
    val createdDt: DateTime? = null,
    val leagueRecord: String? = null,
    val confidenceRecord: String? = null,
    val isForSale: Boolean = false,
    val noAction: Boolean = false,
    val proPick: Boolean = false,
    val hidden: Boolean =  false
) : Commentable, PostProcess {

    enum class PickResult : Serializable {
        Open,
        Win,
        Loss,
        Push
    }

    // Server-provided game, applied to the line after deserialization
    @SerializedName("game")
    var serverGame: Game? = null
        /**
         * Only code inside Pick may assign this, and none does, so it holds just what the JSON
         * "game" field carried.
         */
        private set

    companion object {
        /**
         * Builds a new pick with id 0, using confidence directly as the star stake. For example,
         * with confidence 3 and unitBet 10, star risk is 3, bankroll risk is 30, and bankroll
         * to-win is line.calculateToWin(30, selection) rounded to a whole number. The !! on
         * Session.user throws if no user is set.
         */
        fun from(line: Line, game: Game, lineSelection: LineSelection, confidence: Int, unitBet: Int): Pick {
            val factor = confidence
            val result =
                Pick(
                    0,
                    line,
                    lineSelection,
                    confidence,
                    factor.toFloat(),
                    line.calculateToWin(factor, lineSelection),
                    Session.user!!,
                    (factor * unitBet).toFloat(),
                    line.calculateToWin(factor * unitBet, lineSelection).roundToInt().toFloat()
                )
            result.updateGame(game = game)
            return result
        }
    }

    override fun deserializationPostProcess() {
        // With no server game, the line keeps whatever game it already had.
        serverGame?.let { game -> line.game = game }
    }

    /**
     * @see [Line.getGame]
     */
    val game: Game get() = line.game

    /** The league of the pick's game. */
    val leagueId: Int get() = game.leagueId

    fun updateGame(game: Game) {
        this.line.game = game
    }

    /**
     * Whether this Pick was made with before-bankroll accounting.
     */
    val beforeBankroll get() = (this.bankrollRisk == null || this.bankrollRisk == 0f)
    val discussionId get() = discussionStub?.id
    val result get() = outcome?.result
    val starNetResult get() = outcome?.netResult
    val netStars get() = outcome?.netStars ?: 0f
    /**
     * Unlike ParlayLeg, scoring here depends on a non-null net result, not on the result string.
     */
    val isScored get() = (outcome?.netResult != null)

    fun getDateForSort(): DateTime = this.game.startDate

    fun getNumberOfComments(): Int = this.discussionStub?.numEntries ?: 0

    fun getLeaguePickscoreBefore(): Int = this.outcome?.leaguePickscoreBefore ?: 0

    fun getLeaguePickscoreAfter(): Int = this.outcome?.leaguePickscoreAfter ?: 0

    fun getAllPickscoreBefore(): Int = this.outcome?.allPickscoreBefore ?: 0

    fun getAllPickscoreAfter(): Int = this.outcome?.allPickscoreAfter ?: 0

    fun getOutcomeTime(): String? = this.outcome?.time

    /**
     * These match exact lowercase strings, so a missing outcome makes all three false.
     */
    val isWin get() = ("win" == this.result)
    val isLoss get() = ("loss" == this.result)
    val isPush get() = ("push" == this.result)
    fun isDrawSelection() = (LineSelection.Draw == this.lineSelection)
    fun isHomeSelection() = (LineSelection.Home == this.lineSelection)
    fun isAwaySelection() = (LineSelection.Away == this.lineSelection)

    // Picks are identified by id alone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Pick
        // Picks made with from() all share id 0, so they compare equal to each other.
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
