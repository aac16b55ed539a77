/*
 * Holds one team's standings counters and derives display values from them. Every count defaults
 * to zero. Extra stats arrive as strings in otherStats and are parsed again on every property
 * read. Counts fall back to 0 when a key is missing or unparsable, while rating-style values fall
 * back to null, so callers can tell an absent value from a zero. Hockey swaps ties for overtime
 * plus shootout losses.
 */
package com.renvanix.model

import kotlin.math.abs

data class StandingsRecord(
    val wins: Int = 0,
    val losses: Int = 0,
    val ties: Int = 0,
    val draws: Int = 0,
    val otLoss: Int = 0,
    val soLoss: Int = 0,
    val ptsFor: Int = 0,
    val ptsAgainst: Int = 0,
    val runsFor: Int = 0,
    val runsAgainst: Int = 0,
    val goalsFor: Int = 0,
    val goalsAgainst: Int = 0,
    val played: Int = 0,
    val rankDivision: Int = 0,
    val rankConference: Int = 0,
    val rank: Int = 0,
    val movement: Int = 0,
    val otherStats: Map<String, String> = emptyMap()
) {
    /**
     * Hockey returns overtime plus shootout losses, e.g. otLoss 2 and soLoss 1 give 3; other
     * sports return ties.
     */
    fun tiesOrOTL(isHockey: Boolean) = if (isHockey) otLoss + soLoss else ties

    /**
     * Share of games won, ties counted as games; 0 when the record holds no games.
     */
    val winPercentage: Float
        get() = if (wins + losses + ties == 0) 0f else wins / (wins.toFloat() + losses + ties)

    /**
     * A missing key or non-integer text yields 0.
     */
    val covered: Int get() = otherStats["covered"]?.toIntOrNull() ?: 0
    val notCovered: Int get() = otherStats["not_covered"]?.toIntOrNull() ?: 0
    val push: Int get() = otherStats["push"]?.toIntOrNull() ?: 0
    val wildcardGamesBack: Float get() = otherStats["wildcard_games_back"]?.toFloatOrNull() ?: 0f
    val wildcardRanking: Int get() = otherStats["rankWildcard"]?.toIntOrNull() ?: 0
    /**
     * Returns null rather than 0 when the key is absent or the text is not a number.
     */
    val pace: Float? get() = otherStats["pace"]?.toFloatOrNull()
    val efficiencyOff: Float? get() = otherStats["offensive_efficiency"]?.toFloatOrNull()
    val efficiencyDef: Float? get() = otherStats["defensive_efficiency"]?.toFloatOrNull()
    val srsPtsDiff: Float? get() = otherStats["srs_points_differential"]?.toFloatOrNull()
    val wprRating: Float? get() = otherStats["srs_win_probability_points"]?.toFloatOrNull()

    val movementDisplay: String
        get() = when {
            // A negative movement shows a down arrow with its magnitude, e.g. -3 gives ↓3; zero
            // shows a dash.
            movement < 0 -> "↓${abs(movement)}"
            movement > 0 -> "↑$movement"
            else -> "-"
        }

    /**
     * Draws are appended only when positive, e.g. 5-2 or 5-2-1; ties never appear here.
     */
    val fightRecord: String
        get() = "$wins-$losses${if (draws > 0) "-$draws" else ""}"

    /**
     * Sum of team record
     */
    val recordTotal: Int
        get() = wins + losses + ties
}
