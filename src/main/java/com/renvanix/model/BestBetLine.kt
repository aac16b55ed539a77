/*
 * Holds one betting line of a best bet as parsed by Gson, with the SerializedName keys mapping
 * JSON names onto bestBetId, lineId and param, together with picker counts and percentages and the
 * critical outcome, and derives display text and odds maths from them. The a fields are the
 * home/over side and the b fields the away/under side. pickPercent says which side was picked (1
 * or 0), actualPercent which side settled (1, 0 or 0.5 for a push), and critWon whether the
 * critical pick won (1 or 0). Most formatting reads bestBet.lineType and bestBet.game, so bestBet
 * must be assigned after construction before those members are used.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.decimalOptionalPlusMinus
import com.renvanix.extensions.intPlusMinus
import com.renvanix.extensions.percentDecOptional
import com.renvanix.model.betting.LineType
import java.io.Serializable
import kotlin.math.abs
import kotlin.math.roundToInt
import org.joda.time.DateTime

data class BestBetLine (
        val id: Int,
        @SerializedName("locusID") val bestBetId: Int,
        @SerializedName("lineID") val lineId: Int,
        val aOdds: Int = 0,
        val bOdds: Int = 0,
        @SerializedName("parameter") val param: Float = 0F,
        val allPickers: Int = 0,
        val topPickers: Int = 0,
        val critPickers: Int = 0,
        val quorum: Int = 3,
        val impliedPercent: Float = 0F,
        val allPercent: Float = 0F,
        val topPercent: Float = 0F,
        val critPercent: Float = 0F,
        val delta: Float = 0F,
        val threshold: Float? = null,
        private val critical: Int = 0,
        val pickersROI: Float = -1F,
        var pickPercent: Int? = null,
        private val actualPercent: Float? = null,
        val critWon: Float?,
        val critROI: Float = 0F,
        val critTime: DateTime? = null,
        val version: Int = 0,
        val created: DateTime = DateTime.now(),
        val pickers: List<BestBetPicker>? = null
) : Serializable {
        /**
         * Not a constructor parameter, so it must be assigned after the object is built, and every
         * member that reads lineType or game throws UninitializedPropertyAccessException until
         * then; as a body property it is also left out of the data class equals, hashCode and
         * copy.
         */
        lateinit var bestBet: BestBet

        var duration: String = ""

        /**
         * A pickersROI of 1.08 gives 0.08; the default pickersROI of -1 gives -2.
         */
        val roi: Float
                get() = pickersROI - 1

        // For spreads the line is shown from the picked side, so an away pick flips the sign
        private val parameter: Float
                get() = when(bestBet.lineType) {
                        // With a home line of -3.5, an away pick yields 3.5 here, while a home
                        // pick or no pick keeps -3.5.
                        LineType.Spread -> if (isAwayUnderPick) -param else param
                        else -> param
                }

        val isCritical: Boolean
                get() = critical == 1

        /**
         * pickPercent 1 means the home/over side was picked and 0 the away/under side; null or any
         * other value leaves both flags false.
         */
        val isHomeOverPick: Boolean
                get() = pickPercent != null && pickPercent == 1

        val isAwayUnderPick: Boolean
                get() = pickPercent != null && pickPercent == 0

        /**
         * actualPercent is compared exactly: 1 is home/over, 0 is away/under, 0.5 is a push, and
         * null makes all three checks false.
         */
        val isHomeOverWin: Boolean
                get() = actualPercent == 1F

        val isAwayUnderWin: Boolean
                get() = actualPercent == 0F

        fun isPush() : Boolean
                = actualPercent == 0.5F

        /**
         * Splits American odds into a stake and a net: -150 gives aBet 150 and aNet 100, while
         * +130 gives aBet 100 and aNet 130; the b properties do the same for the away/under side.
         */
        val aBet: Int
                get() = if (aOdds < 0) -aOdds else 100

        val bBet: Int
                get() = if (bOdds < 0) -bOdds else 100

        val aNet: Int
                get() = if (aOdds < 0) 100 else aOdds

        val bNet: Int
                get() = if (bOdds < 0) 100 else bOdds

        /**
         * Only exactly 1 counts as a win and only 0 as a loss; null or any other value is neither.
         */
        val isWin: Boolean
                get() = critWon == 1F

        val isLoss: Boolean
                get() = critWon == 0F

        val homeOverOdds: String
                get() = aOdds.intPlusMinus

        val awayUnderOdds: String
                get() = bOdds.intPlusMinus

        val spread: String
                get() {
                        return if (parameter == 0F) "PK" else parameter.decimalOptionalPlusMinus
                }

        /**
         * For totals the line type is not Spread, so this is param unchanged.
         */
        val total: Float
                get() = parameter

        /**
         * Spreads read "<line> (<odds>)", and totals read "o" or "u" plus the Float's default
         * text, e.g. o47.5 (-110). For total types with no pick the result stays empty, and
         * unlisted types such as money line show only the picked odds.
         */
        fun getPickDisplay(): String {
                var s = ""
                when (bestBet.lineType) {
                        LineType.Spread -> s = "$spread ($pickOdds)"
                        LineType.OverUnder -> {
                                if (isHomeOverPick) {
                                        s = "o" + total + " (" + pickOdds + ")"
                                } else if (isAwayUnderPick) {
                                        s = "u" + total + " (" + pickOdds + ")"
                                }
                        }
                        LineType.TeamTotal ->
                                if (isHomeOverPick) {
                                        s = "o" + total + " (" + pickOdds + ")"
                                } else if (isAwayUnderPick) {
                                        s = "u" + total + " (" + pickOdds + ")"
                                }
                        // For single-team totals the odds come from the side matching the pick,
                        // which gives the same text as pickOdds.
                        LineType.TeamTotalHome ->
                                if (isHomeOverPick) {
                                        s = "o" + total + " (" + homeOverOdds + ")"
                                } else if (isAwayUnderPick) {
                                        s = "u" + total + " (" + awayUnderOdds + ")"
                                }
                        LineType.TeamTotalAway ->
                                if (isHomeOverPick) {
                                        s = "o" + total + " (" + homeOverOdds + ")"
                                } else if (isAwayUnderPick) {
                                        s = "u" + total + " (" + awayUnderOdds + ")"
                                }
                        else -> s = pickOdds
                }
                return s
        }

        /**
         * The TeamTotal case names the home team on an over and the away team on an under, while
         * single-team totals name the team fixed by pickTeam.
         */
        val pickNoOddsDisplay: String
                get() {
                        var s = ""
                        when (bestBet.lineType) {
                                LineType.Spread -> s = spread
                                LineType.OverUnder ->
                                        if (isHomeOverPick) {
                                                s = "o" + total
                                        } else if (isAwayUnderPick) {
                                                s = "u" + total
                                        }
                                LineType.TeamTotal ->
                                        if (isHomeOverPick) {
                                                s = bestBet.game.homeTeam.shortName + " o" + total
                                        } else if (isAwayUnderPick) {
                                                s = bestBet.game.awayTeam.shortName + " u" + total
                                        }
                                LineType.TeamTotalAway, LineType.TeamTotalHome ->
                                        if (isHomeOverPick) {
                                                s = pickTeam?.shortName + " o" + total
                                        } else if (isAwayUnderPick) {
                                                s = pickTeam?.shortName + " u" + total
                                        }
                                else -> s = pickOdds
                        }
                        return s
                }

        /**
         * Typed Any because the spread case yields a String and every other type yields the Float
         * total, so the runtime type varies with the line type.
         */
        val pickNoOddsNoTeamDisplay: Any
                get() = when (bestBet.lineType) {
                        LineType.Spread -> spread
                        else -> total
                }

        /**
         * Formats from the requested side rather than the picked one. The PK check uses the
         * pick-adjusted parameter, but the text uses raw param: with param -3.5 the home side gets
         * "-3.5" and the away side "3.5" with no plus sign, and money lines return that side's
         * odds.
         */
        fun getPickNoOddsNoTeam(isHomeTeam: Boolean): String {
                if (parameter == 0F) {
                        if (bestBet.lineType == LineType.Spread) return "PK"
                }
                return when (bestBet.lineType) {
                        LineType.MoneyLine -> if (isHomeTeam) homeOverOdds else awayUnderOdds
                        LineType.OverUnder,
                        LineType.TeamTotal,
                        LineType.TeamTotalAway,
                        LineType.TeamTotalHome -> if (isHomeTeam) "o$param" else "u$param"
                        else -> if (isHomeTeam) "$param" else "${-param}"
                }
        }

        val pickOdds: String
                get() {
                        // Empty when pickPercent is neither 1 nor 0.
                        return if (isHomeOverPick) homeOverOdds else if (isAwayUnderPick) awayUnderOdds else ""
                }

        /**
         * Over/under has no team, and single-team totals return their fixed team whatever the
         * pick. Other types follow the picked side and return null without a pick.
         */
        val pickTeam: Team?
                get() {
                        if (bestBet.lineType == LineType.OverUnder) return null
                        if (bestBet.lineType == LineType.TeamTotalHome) return bestBet.game.homeTeam
                        if (bestBet.lineType == LineType.TeamTotalAway) return bestBet.game.awayTeam
                        if (isHomeOverPick) return bestBet.game.homeTeam
                        if (isAwayUnderPick) return bestBet.game.awayTeam
                        return null
                }

        fun getWinsLossText(): String {
                // Push is checked first for every line type. Spread text depends on whether the
                // settled side matches the picked side, while the other types need critWon to be 1
                // or 0, otherwise they fall through to an empty string.
                if (isPush()) return "Push"
                when(bestBet.lineType){
                        LineType.Spread -> {
                                // The margin is the home score gap plus the home line, with a
                                // missing score counted as 0. For example, 24-20 against a -3.5
                                // home spread gives |4 - 3.5| = 0.5.
                                val f = abs(((bestBet.game.homeScore ?: 0) - (bestBet.game.awayScore ?: 0)) + param).decimalOptional
                                return when {
                                        (isHomeOverWin && isHomeOverPick) -> "Won by $f"
                                        (isAwayUnderWin && isAwayUnderPick) -> "Won by $f"
                                        else -> "Lost by $f"
                                }
                        }
                        LineType.OverUnder -> {
                                // Missing scores count as 0. A 27-24 game against 47.5 gives a
                                // combined 51 and "Over by 3.5" whether the pick won or lost;
                                // critWon only decides whether any text is returned.
                                val comboScore: Float = ((bestBet.game.homeScore ?: 0) + (bestBet.game.awayScore ?: 0)).toFloat()
                                val f = abs(comboScore - parameter).decimalOptional
                                if (isWin) return if (comboScore > parameter) "Over by $f" else "Under by $f"
                                else if(isLoss) return if (comboScore > parameter) "Over by $f" else "Under by $f"
                                return ""
                        }
                        LineType.TeamTotalAway -> {
                                // Compares one team's score with its own line: an away score of 20
                                // against 23.5 gives "Won by 3.5" or "Lost by 3.5", depending only
                                // on critWon.
                                val f = abs((bestBet.game.awayScore ?: 0) - parameter).decimalOptional
                                if (isWin) return "Won by $f"
                                else if (isLoss) return "Lost by $f"
                        }
                        LineType.TeamTotalHome -> {
                                val f = abs((bestBet.game.homeScore ?: 0) - parameter).decimalOptional
                                if (isWin) return "Won by $f"
                                else if (isLoss) return "Lost by $f"
                        }
                        else -> {
                                // Other line types, such as money line, report only the outcome
                                // without a margin.
                                if (isWin) return "Win"
                                else if(isLoss) return "Loss"
                        }
                }
                return ""
        }

        /**
         * Line.usOddsToDecimalFactor receives the formatted signed odds text, not the raw Int, and
         * all the odds maths below is built from these two factors.
         */
        val hoFactor: Float
                get() = Line.usOddsToDecimalFactor(homeOverOdds)

        val auFactor: Float
                get() = Line.usOddsToDecimalFactor(awayUnderOdds)

        /**
         * The gross return and the stake are rounded separately before subtracting: a factor of
         * 1.909 with the default 110 gives 210 - 110, shown as "$100", while the Total variants
         * return only the rounded 210.
         */
        fun homeOverNet(amount: Float = 110F) : String = "$" + ((hoFactor * amount).roundToInt() - amount.roundToInt())

        fun awayUnderNet(amount: Float = 110F) : String = "$" + ((auFactor * amount).roundToInt() - amount.roundToInt())

        fun homeOverTotal(amount: Float = 110F) : String = "$" + ((hoFactor * amount).roundToInt())

        fun awayUnderTotal(amount: Float = 110F) : String = "$" + ((auFactor * amount).roundToInt())


        val homeOverReturnRatio: String
                get() = Line.usOddsToDecimalOdds(homeOverOdds)

        val awayUnderReturnRatio:String
                get() = Line.usOddsToDecimalOdds(awayUnderOdds)

        /**
         * The reciprocal of each factor, as a raw Float; the Display variants format the same
         * value.
         */
        val homeOverOddsPercent: Float
                get() = 1 / hoFactor
        val awayUnderOddsPercent: Float
                get() = 1 / auFactor
        val homeOverOddsPercentDisplay: String
                get() = (1 / hoFactor).percentDecOptional
        val awayUnderOddsPercentDisplay: String
                get() = (1 / auFactor).percentDecOptional

        /**
         * Normalises the two reciprocals so they sum to one: with both factors at 1.909, each
         * reciprocal is about 0.5238, their sum is 1.0476, and each side comes out at 50%.
         */
        val homeOverImpliedOdds: String
                get() = (1 / hoFactor / (1/hoFactor + 1/auFactor)).percentDecOptional
        val awayUnderImpliedOdds: String
                get() = (1 / auFactor / (1/auFactor + 1/hoFactor)).percentDecOptional

        /**
         * The amount by which the two reciprocals exceed one: the same factors give 1.0476 - 1 =
         * 0.0476 before formatting.
         */
        val deadZone: String
                get() = (1/hoFactor + 1/auFactor - 1).percentDecOptional

        val vig: String
                get() {
                // With both factors at 1.909, percentageDec is 2 and the result |(2 - 1.909) / 2|
                // is about 0.0455; abs keeps it positive when hoFactor exceeds percentageDec.
                val percentageDec = 1 + hoFactor / auFactor
                return abs((percentageDec - hoFactor)/percentageDec).percentDecOptional
        }

        val impliedPercentDisplay : String
                get() = impliedPercent.percentDecOptional

        /**
         * Together with getNoBet and betHome, this splits the 0 to 100% scale at 1 - 1/auFactor
         * and 1/hoFactor. With both factors at 1.909 those cut points are about 0.476 and 0.524,
         * so betHome runs from 0 to 0.476, getNoBet from 0.476 to 0.524, and this range from 0.524
         * to 100%.
         */
        fun getBetAway(): String {
                return (1 / hoFactor).percentDecOptional + " to 100%"
        }

        fun getNoBet() : String {
                return (1 - 1/auFactor).percentDecOptional + " to " + (1/hoFactor).percentDecOptional
        }

        val betHome: String
                get() = "0% to " + (1 - 1 / auFactor).percentDecOptional
}
