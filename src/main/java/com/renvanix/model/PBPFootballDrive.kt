/*
 * Single drive within a PBPFootball game, storing teams, plays, yard and time markers and scores.
 * Getters flatten the nullable nested holders into defaults and turn the result code into a
 * scoring flag and display text, while equality and hashing use key only.
 */
package com.renvanix.model

class PBPFootballDrive {

    var key: String = ""
    var offense: PBPFootball.ShortName? = null
    var defense: PBPFootball.ShortName? = null
    var noOfPlays: Int = 0
    var plays: List<PBPFootballPlay> = emptyList()
    var yardsGained: Int = 0
    var result: String? = null
    var yardStart: PBPFootball.Yard? = null
    var yardEnd: PBPFootball.Yard? = null
    var scoreAway: Int = 0
    var scoreHome: Int = 0
    var pointsScored: Int = 0
    var span: PBPFootball.Time? = null
    var timeStart: PBPFootball.Time? = null
    var timeEnded: PBPFootball.Time? = null

    val yardStarted: Int
        get() = yardStart?.yards ?: 0

    val yardEnded: Int
        get() = yardEnd?.yards ?: 0

    /**
     * Unlike the other time getters, this stays null when timeStart is absent, so callers can tell
     * a missing start from zero seconds.
     */
    val timeStarted : Int?
        get() = timeStart?.seconds

    val offenseShortName: String
        get() = offense?.shortName ?: ""

    val defenseShortName: String
        get() = defense?.shortName ?: ""

    val isScoringDrive : Boolean
        get() {

            // The result is lowercased first so matching ignores case; a null result falls to else
            // and counts as not scoring.
            return when (result?.lowercase()) {
                "touchdown",
                "safety",
                "fieldgoal",
                "fumblesix",
                "picksix" ->
                    true
                else ->
                    false
            }
        }

    val resultDisplay: String
        get() {
            // Known codes map to readable labels and "inprogress" to blank; any other code is
            // shown uppercased, so "touchdown" becomes "TOUCHDOWN", and a null result becomes
            // empty.
            return when (result?.lowercase()) {
                "fieldgoal" -> "Field Goal"
                "fumblesix" -> "Fumble TD"
                "picksix" -> "Interception TD"
                "inprogress" -> ""
                "missedfieldgoal" -> "Missed Field Goal"
                "blockedfieldgoal" -> "Blocked Field Goal"
                "blockedpunt" -> "Blocked Punt"
                "timeended" -> "End of Game"
                "recoveredonsidekick" -> "Onside Kick"
                else -> result?.uppercase() ?: ""
            }
        }

    val scoringPlay: PBPFootballPlay?
        get() {
            // Returns the first play flagged as scoring, or null when none is flagged or plays is
            // empty.
            return plays.firstOrNull {
                it.scoringPlay
            }
        }

    val driveSpan: Int
        get() = span?.seconds ?: 0

    val driveEndedTime: Int
        get() = timeEnded?.seconds ?: 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PBPFootballDrive

        if (key != other.key) return false

        return true
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }


}
