/*
 * Football state that adds down, distance, yard line, possession and penalty or timeout text to
 * the shared score data. getFootballDetail chooses one text by priority: penalty first, then
 * timeout, then down and distance. The red-zone check reads the game set on the base class, and a
 * "1ot" heading is swapped for the overtime label.
 */
package com.renvanix.model.game

import com.google.gson.annotations.SerializedName
import com.renvanix.R
import com.renvanix.extensions.ordinalAppended
import com.renvanix.util.Util

/**
 * Holds detailed information about a football game
 */
class GameStateFootball(type: String,
                        val timeRemaining: String? = null,
                        @SerializedName("currentDown") val down: Int? = null,
                        val yardsToGo: String? = null,
                        val currentYardLine: String? = null,
                        val possessionTeam: GamePossession? = null,
                        val lastPlay: String? = null,
                        val penalty: String? = null,
                        val timeOut: String? = null) : GameState(type) {

    /**
     * A missing down counts as zero, which the display and status helpers treat as having no down.
     */
    fun getCurrentDown(): Int = down ?: 0

    fun getFootballDetail(): String {
        return if (penalty != null) {
            Util.string(R.string.penalty_lbl)
        } else if (timeOut != null) {
            Util.string(R.string.timeout_lbl)
        } else if (yardsToGo != null && getCurrentDown() > 0) {
            getDownAndDistance()
        } else ""
    }

    fun getDownAndDistance() = String.format("%s & %s", getCurrentDownDisplay(), yardsToGo)

    override fun getHeadingForPeriod(period: Int) = super.getHeadingForPeriod(period).let {
        if (it.equals("1ot", true)) Util.string(R.string.overtime_acronym_lbl) else it
    }

    fun isHomePossession() = possessionTeam == GamePossession.Home

    fun isAwayPossession() = possessionTeam == GamePossession.Away

    /**
     * The trailing digits are taken as the yardage; for example, home possession at "AWY 15",
     * where the away short name is "AWY", is true because 15 ≤ 20 and the line sits on the
     * opponent's side. A null team name is compared against "XX" instead.
     */
    fun isRedzone(): Boolean {
        currentYardLine?.trim()?.takeLastWhile { it.isDigit() }?.toIntOrNull()?.let { yardage ->
            if (isHomePossession() && yardage <= 20) {
                return currentYardLine?.startsWith(game?.awayTeam?.shortName ?: "XX") ?: false
            } else if (isAwayPossession() && yardage <= 20) {
                return currentYardLine?.startsWith(game?.homeTeam?.shortName ?: "XX") ?: false
            }
        }
        return false
    }

    fun getCurrentDownDisplay(): String {
        return if (getCurrentDown() != 0) getCurrentDown().ordinalAppended else ""
    }

    /**
     * Only in-progress games get a value, and only when the down is positive and a yard line is
     * present; for example, down 2 at "HOM 40" gives "2 & HOM 40".
     */
    val gameStateShortStatus: String?
        get() = game?.let { _ ->
            if (game?.status == GameStatus.InProgress) {
                if (getCurrentDown() > 0 && currentYardLine != null) {
                    String.format("%d & %s", getCurrentDown(), currentYardLine)
                } else {
                    null
                }
            } else {
                null
            }
        } ?: null
}
