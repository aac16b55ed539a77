/*
 * Groups games under one sticky header label and keeps running bankroll totals taken from the
 * user's picks and parlays in those games. Callers pass games in through setGames or addGame. Both
 * go through updateSectionValues, which only adds to the totals and never resets them, so passing
 * the same game twice adds its picks twice. Parlays are the exception: the section records their
 * ids, and each parlay is counted once even if it appears in several games.
 */
package com.renvanix.ui.league.gamelist

import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.renvanix.extensions.todayTomorrowMonthDay
import com.renvanix.model.Game
import com.renvanix.model.Parlay
import com.renvanix.model.Pick
import com.renvanix.ui.global.GameItem
import org.joda.time.LocalDate

class GamesSection(val label: String) : GameItem, StickyHeader {

    constructor(date: LocalDate) : this(date.todayTomorrowMonthDay)

    var isCompleted: Boolean = false
    var isInProgress: Boolean = false
    var bankrollRisked: Float = 0f
    var bankrollStillAtRisk: Float = 0f
    var potentialBankrollWin: Float = 0f
    var netBankroll: Float = 0f

    /**
     * Each pick or parlay always adds its risk to bankrollRisked. An unscored one also adds its
     * risk to bankrollStillAtRisk and its to-win amount to potentialBankrollWin, while a scored
     * one adds its net result to netBankroll. A null amount counts as 0. For example, an unscored
     * pick risking 10 to win 9 adds 10, 10 and 9.
     */
    private fun updateSectionValues(game: Game) {
        for (pick in game.myPicks) {
            bankrollRisked += (pick.bankrollRisk ?: 0f)
            if (!pick.isScored) {
                bankrollStillAtRisk += (pick.bankrollRisk ?: 0f)
                potentialBankrollWin += (pick.bankrollToWin ?: 0f)
            } else {
                netBankroll += (pick.bankrollNetResult ?: 0f)
            }
        }
        // A parlay can span several games; count each one only once per section
        val newParlays = game.myParlays.filter { !parlaysCountedIds.contains(it.id) }
        for (parlay in newParlays) {
            parlaysCountedIds.add(parlay.id)
            bankrollRisked += (parlay.bankrollRisk ?: 0f)
            if (!parlay.isScored) {
                bankrollStillAtRisk += (parlay.bankrollRisk ?: 0f)
                potentialBankrollWin += (parlay.bankrollToWin ?: 0f)
            } else {
                netBankroll += (parlay.bankrollNetResult ?: 0f)
            }
        }
    }

    /**
     * A null list leaves the totals unchanged.
     */
    fun setGames(games: List<Game>?) {
        games?.forEach {
            updateSectionValues(it)
        }
    }

    fun addGame(game: Game) {
        updateSectionValues(game)
    }

    /**
     * This is declared after the methods, but it is a property initializer, so it is created
     * during construction, before any call can use it.
     */
    private val parlaysCountedIds = mutableListOf<Long>()
}
