/*
 * Play-by-play football game model holding drives, scores and challenges, with nested name, time
 * and yard holders that the drive model also uses.
 */
package com.renvanix.model

class PBPFootball {

    var _id: Long = 0
    var id: String = ""
    var away: ShortName? = null
    var home: ShortName? = null
    var drives: List<PBPFootballDrive> = emptyList()
    var awayScore: Int = 0
    var homeScore: Int = 0
    var hasMoreData: Boolean = false
    var awayChallenges: Int = 0
    var homeChallenges: Int = 0

    val homeShortName : String?
        get() = home?.shortName

    val awayShortName : String?
        get() = away?.shortName

    inner class ShortName {

        var shortName: String? = null
        var sdShortName: String? = null

    }

    inner class Time {
        var seconds: Int = 0
    }

    inner class Yard {

        var yards: Int = 0

        /**
         * Yards 1–49 label the home team with the raw count, and 51–99 label the away team with
         * 100 minus yards, so 70 gives the away name and 30; exactly 50 is "50", and zero or less
         * is blank.
         */
        fun yardLine(game: Game) : String {

            if (yards <= 0)
                return ""

            if (yards == 50)
                return "50"

            // Below midfield the ball is on the home side, beyond it on the away side
            var shortName = if (yards < 50) game.homeTeam.shortName else game.awayTeam.shortName

            return "${shortName} ${if (yards >= 50) 100 - yards else yards}"
        }
    }
}
