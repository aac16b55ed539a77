/*
 * Translates betting line scopes (full game, halves, periods and innings) between server codes,
 * request parameters and on-screen labels. Each constant carries the raw code it was built with.
 * The companion's fromServer parses incoming codes, queryParam gives the request form, and the
 * label functions turn a scope into string resources that can depend on the sport of the given
 * Game. labelCheckInPlay chooses between the live and the plain labels by asking the game whether
 * this scope is in play.
 */
package com.renvanix.model.betting

import com.renvanix.R
import com.renvanix.extensions.lowercased
import com.renvanix.model.Game
import com.renvanix.util.Util

import java.io.Serializable

import timber.log.Timber

/**
 * fromServer never reads raw, but the lowercased raw codes are among the aliases it accepts, so
 * "FG" parses back to Full.
 */
enum class LineScope(val raw: String) : Serializable {
    Full("FG"),
    H1("1H"),
    H2("2H"),
    P1("1P"),
    P2("2P"),
    P3("3P"),
    P4("4P"),
    Unknown("unknown"),
    Inn1("1inn"),
    Inn2("2inn"),
    Inn3("3inn"),
    Inn4("4inn"),
    Inn5("5inn"),
    Inn6("6inn"),
    Inn7("7inn"),
    Inn8("8inn"),
    Inn9("9inn");

    fun labelLong(game: Game) = Util.string(
        when (this) {
            // In a baseball game H1 reads as a first-five label, not a first-half one. H2 has no
            // baseball variant.
            H1 -> if (game.isBaseball) R.string.first5_lbl else R.string.firsthalf_lbl
            H2 -> R.string.secondhalf_lbl
            Full -> R.string.fullgame_lbl
            P1 -> R.string._1p_long_lbl
            P2 -> R.string._2p_long_lbl
            P3 -> R.string._3p_long_lbl
            P4 -> R.string._4p_long_lbl
            Unknown -> R.string.empty
            Inn1 -> R.string.inn1
            Inn2 -> R.string.inn2
            Inn3 -> R.string.inn3
            Inn4 -> R.string.inn4
            Inn5 -> R.string.inn5
            Inn6 -> R.string.inn6
            Inn7 -> R.string.inn7
            Inn8 -> R.string.inn8
            Inn9 -> R.string.inn9
        }
    )

    fun labelShort(game: Game) = Util.string(
        when (this) {
            H1 -> if (game.isBaseball) R.string.f5_lbl else R.string._1h_lbl
            H2 -> R.string._2h_lbl
            Full -> R.string.game_acronym_lbl
            P1 -> R.string._1p_lbl
            P2 -> R.string._2p_lbl
            P3 -> R.string._3p_lbl
            P4 -> R.string._4p_lbl
            Unknown -> R.string.empty
            Inn1 -> R.string.inn1
            Inn2 -> R.string.inn2
            Inn3 -> R.string.inn3
            Inn4 -> R.string.inn4
            Inn5 -> R.string.inn5
            Inn6 -> R.string.inn6
            Inn7 -> R.string.inn7
            Inn8 -> R.string.inn8
            Inn9 -> R.string.inn9
        }
    )

    /**
     * This differs from labelShort in two ways: Full uses its own resource, and P1 to P3 switch to
     * hockey resources when game.isHockey is true. P4 has no hockey form.
     */
    fun label(game: Game) = Util.string(
        when (this) {
            H1 -> if (game.isBaseball) R.string.f5_lbl else R.string._1h_lbl
            H2 -> R.string._2h_lbl
            Full -> R.string.game_acronym_lbl_full
            P1 -> if (game.isHockey) R.string.h_1p_lbl else R.string._1p_lbl
            P2 -> if (game.isHockey) R.string.h_2p_lbl else R.string._2p_lbl
            P3 -> if (game.isHockey) R.string.h_3p_lbl else R.string._3p_lbl
            P4 -> R.string._4p_lbl
            Unknown -> R.string.empty
            Inn1 -> R.string.inn1
            Inn2 -> R.string.inn2
            Inn3 -> R.string.inn3
            Inn4 -> R.string.inn4
            Inn5 -> R.string.inn5
            Inn6 -> R.string.inn6
            Inn7 -> R.string.inn7
            Inn8 -> R.string.inn8
            Inn9 -> R.string.inn9
        }
    )

    /**
     * Periods are sent as quarter codes "1q" to "4q", although raw holds "1P" to "4P". Unknown
     * sends an empty string.
     */
    val queryParam: String
        get() {
            return when (this) {
                Full -> "full"
                H1 -> "1h"
                H2 -> "2h"
                P1 -> "1q"
                P2 -> "2q"
                P3 -> "3q"
                P4 -> "4q"
                Unknown -> ""
                Inn1 -> "1inn"
                Inn2 -> "2inn"
                Inn3 -> "3inn"
                Inn4 -> "4inn"
                Inn5 -> "5inn"
                Inn6 -> "6inn"
                Inn7 -> "7inn"
                Inn8 -> "8inn"
                Inn9 -> "9inn"
            }
        }

    /**
     * Only Full gets fixed text. Every other scope prefixes its short label, so in baseball H1
     * reads as "Live " followed by the f5 label.
     */
    fun labelInPlayLong(game: Game) = if (this == Full) {
        "Live In-Play"
    } else {
        "Live ${labelShort(game)}"
    }

    /**
     * This matches labelInPlayLong except for Full.
     */
    fun labelInPlayShort(game: Game) = if (this == Full) {
        "In-Play"
    } else {
        "Live ${labelShort(game)}"
    }

    /**
     * With short left at its default of false, the long forms are returned.
     */
    fun labelCheckInPlay(game: Game, short: Boolean = false): String {
        return if (game.isInPlayScope(this)) {
            if (short) labelInPlayShort(game) else labelInPlayLong(game)
        } else {
            if (short) labelShort(game) else labelLong(game)
        }
    }

    companion object {
        /**
         * The input is lowercased so matching ignores case, and each scope accepts both
         * number-first and letter-first spellings, for example "P2" becomes "p2" and then P2. Null
         * input returns Unknown without logging.
         */
        fun fromServer(raw: String?): LineScope {
            val lowered = raw?.lowercased

            return lowered?.let {
                when (it) {
                    "h1", "1h" -> H1
                    "h2", "2h" -> H2
                    "full", "fg" -> Full
                    "1p", "p1" -> P1
                    "2p", "p2" -> P2
                    "3p", "p3" -> P3
                    "4p", "p4" -> P4
                    "1inn", "inn1" -> Inn1
                    "2inn", "inn2" -> Inn2
                    "3inn", "inn3" -> Inn3
                    "4inn", "inn4" -> Inn4
                    "5inn", "inn5" -> Inn5
                    "6inn", "inn6" -> Inn6
                    "7inn", "inn7" -> Inn7
                    "8inn", "inn8" -> Inn8
                    "9inn", "inn9" -> Inn9
                    else -> {
                        // Any unmatched string logs a warning and falls back to Unknown, and that
                        // includes "unknown", the raw value of Unknown itself.
                        Timber.w("No LineScope found for: $raw")
                        Unknown
                    }
                }
            } ?: Unknown
        }
    }
}
