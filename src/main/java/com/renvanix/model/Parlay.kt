/*
 * Models a parlay bet whose legs' factors multiply into one combined factor, stored as a net
 * factor (product minus 1). The net factor is turned into American odds and, with confidence and
 * unit bet, into the amount to win. from builds a new parlay for Session.user. addLeg and
 * removeLeg replace the leg list and then recompute factor, odds and bankrollToWin in that order,
 * since the last two depend on the new factor. Equality and hashing use only id.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.model.betting.LineSelection
import com.renvanix.ui.Commentable
import org.joda.time.DateTime
import kotlin.math.roundToInt

data class Parlay(val id : Long,
                  val user : UserHandle,
                  var confidence : Int = 0,
                  var bankrollRisk : Float? = null,
                  var bankrollToWin : Float? = null,
                  var legs : List<ParlayLeg> = emptyList(),
                  var factor: Float = 0f,
                  var odds: Int? = null,
                  var actualOdds: Int? = null,
                  val result: String? = null,
                  @SerializedName("netResult") val starNetResult : Float? = null,
                  val bankrollNetResult: Float? = null,
                  val discussionStub: DiscussionStub? = null,
                  val firstGameTime : DateTime? = null,
                  val lastGameTime: DateTime? = null,
                  val scoredGameTime: DateTime? = null,
                  val userRef: com.renvanix.model.UserReference? = null,
                  val createdDt : DateTime? = null): Commentable {

    companion object {
        fun from(legs: List<ParlayLeg>, confidence: Int, unitBet: Int): Parlay {
            val factor = Parlay.factorForLegs(legs)
            // Adds 1 back to the net factor so conversion works on the full decimal factor.
            val odds = Parlay.convertFactorToOdds(factor + 1)
            val bankrollRisk = (confidence * unitBet).toFloat()
            // The risk is multiplied by the net factor and the result is rounded to a whole number.
            val bankrollToWin = (bankrollRisk * factor).roundToInt().toFloat()

            return Parlay(0, Session.user, confidence, bankrollRisk, bankrollToWin, legs, factor, odds)
        }

        /**
         * A factor of 3.0 gives (3 - 1) * 100 = 200, and 1.5 gives -100 / 0.5 = -200.
         */
        fun convertFactorToOdds(factor: Float?): Int {
            return if (factor == null) 0
            else if (factor >= 2) {
                ((factor - 1) * 100).toInt()
            } else {
                (-100f / (factor - 1)).toInt()
            }
        }

        fun factorForLegs(legs : List<ParlayLeg>) : Float {
            // The fold starts from null so the first leg seeds the product instead of multiplying
            // into zero.
            val combinedFactor = legs.fold(null as Float?) {total: Float?, leg: ParlayLeg -> if (total != null) total * leg.getFactor() else leg.getFactor()}
            // Legs with factors 2.0 and 1.5 give 3.0 - 1 = 2.0. An empty list gives 0f.
            return combinedFactor?.minus(1) ?: 0f
        }
    }

    val isScored : Boolean
        get() = starNetResult != null

    val discussionId : String?
        get() = discussionStub?.let { it.id }

    val isWin : Boolean
        get() = "win" == result

    val isLoss : Boolean
        get() = "loss" == result

    val isPush : Boolean
        get() = "push" == result

    /**
     * True when no risk is set or the risk rounds to 0.
     */
    val beforeBankroll : Boolean
        get() = bankrollRisk.let { risk -> risk == null || risk.roundToInt() == 0 }

    /**
     * Adds "+" before positive odds. Null odds show "PK".
     */
    val oddsDisplay: String
        get() = odds?.let { Line.getOddsLocalized(if (it > 0) "+$odds" else "$odds") } ?: "PK"

    /**
     * Prefers the last game time, then the scored time, then the first game time.
     */
    val gameDateForSort: DateTime?
        get() = lastGameTime ?: scoredGameTime ?: firstGameTime
    val isInPLay : Boolean
        get() = legs.any { it.line.isInPlay() }

    fun addLeg(leg: ParlayLeg) {
        legs = legs.toMutableList().apply { add(leg) }
        factor = factorForLegs(legs)
        odds = Parlay.convertFactorToOdds(factor + 1)
        // Uses the net factor, so confidence 2, factor 2.0 and unit 10 give 2 * 2.0 * 10 = 40.
        bankrollToWin = (confidence * factor * Session.user.bankroll.unitBet).roundToInt().toFloat()
    }

    fun removeLeg(leg: ParlayLeg) {
        // Removes only the first equal leg. If none matches, the values are still recomputed from
        // the unchanged list.
        legs = legs.toMutableList().apply { remove(leg) }
        factor = factorForLegs(legs)
        odds = Parlay.convertFactorToOdds(factor + 1)
        bankrollToWin = (confidence * factor * Session.user.bankroll.unitBet).roundToInt().toFloat()
    }

    fun getPotentialOddsWithAdditionOfLine(line: Line, lineSelection: LineSelection): Int {
        // With no legs, the stored factor is ignored and 1f is used, so only the new leg counts.
        // Otherwise factor + 1 restores the full product.
        return Parlay.convertFactorToOdds((if (legs.isEmpty()) 1f else factor + 1) * line.calculateLegFactor(lineSelection))
    }

    fun getPotentialOddsWithAdditionOfLineDisplay(line: Line, lineSelection: LineSelection): String {
        val factor = line.calculateLegFactor(lineSelection)
        // Rebuilds the product from the legs instead of the stored factor. With no legs, the
        // result is the new leg's factor alone.
        val combinedFactor = legs.fold(null as Float?) {
            total: Float?, leg: ParlayLeg -> total?.times(leg.getFactor()) ?: leg.getFactor()
        }?.times(factor) ?: factor
        val odds = Parlay.convertFactorToOdds(combinedFactor)
        val displayOdds = if (odds > 0) "+$odds" else "$odds"
        return Line.getOddsLocalized(displayOdds)
    }

    fun getLegsForGame(game: Game): List<ParlayLeg> =
            legs.filter { it.line.game?.let { legGame -> game.id == legGame.id } ?: false }

    fun containsGame(game : Game): Boolean {
        return getLegsForGame(game).isNotEmpty()
    }

    fun canAddLine(line : Line, game : Game): Boolean {
        val legsForGame = getLegsForGame(game)

        // A second line for the same game is allowed only when there is exactly one existing leg
        // for that game and exactly one of the two lines is an over/under.
        return if (legsForGame.isEmpty()) { true }
        else (legsForGame.size <= 1 && line.isOverUnder() != legsForGame[0].line.isOverUnder())
    }

    /**
     * Compares only id, so two parlays with id 0, as from creates them, are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        return id == (other as Parlay).id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
