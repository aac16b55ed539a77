/*
 * Turns a map of named standings records into display strings and numbers for one team's standings
 * row. Every getter looks up its record by a companion-object key through recordFor, so a missing
 * key yields an empty StandingsRecord instead of null. Many totals read one record first and fall
 * back to another when the first reads zero. Sport flags from Team decide the record layout and
 * which scoring stat counts as points. The games-behind functions compare this team with another
 * TeamStanding and return "-" when there is no gap or no other team.
 */
package com.renvanix.model

import com.renvanix.extensions.decimal1
import com.renvanix.extensions.decimal3
import com.renvanix.extensions.decimalOptional

class TeamStanding(private val teamRecords: Map<String, StandingsRecord> = emptyMap()) : Team() {
    var confGamesBehind = ""

    // Team Records
    private fun recordFor(key: String): StandingsRecord {
	// A missing key yields a fresh default StandingsRecord, so callers never handle null and each
	// field reads as that record's default.
	return teamRecords[key] ?: StandingsRecord()
    }

    private fun teamRecordFor(key: String): String {
	val record = recordFor(key)
	val tiesOrOtl = record.tiesOrOTL(isHockey)
	// Soccer puts draws in the middle (W-T-L). Other sports show a third number only for hockey or
	// when ties exist, so 8 wins and 2 losses with no ties outside hockey gives "8-2".
	return when {
	    isSoccer -> "${record.wins}-${record.ties}-${record.losses}"
	    record.ties > 0 || isHockey -> "${record.wins}-${record.losses}-$tiesOrOtl"
	    else -> "${record.wins}-${record.losses}"
	}
    }

    val gamesPlayed: Int
	get() {
	    // Takes the first positive played count from regular season, then league, then division
	    // standings, and gives 0 if none is positive.
	    var count = recordFor(regularSeasonKey).played
	    if (count <= 0) {
		count = recordFor(leagueStandingsKey).played
	    }
	    if (count <= 0) {
		count = recordFor(divisionStandingsKey).played
	    }
	    return count
	}
    val wins: Int
	get() {
	    // A league count of 0 is taken as absent and the regular-season count is used instead;
	    // losses, ties and the private point totals below follow the same rule.
	    val result = recordFor(leagueStandingsKey).wins
	    return if (result == 0) recordFor(regularSeasonKey).wins else result
	}
    val losses: Int
	get() {
	    val result = recordFor(leagueStandingsKey).losses
	    return if (result == 0) recordFor(regularSeasonKey).losses else result
	}
    val ties: Int
	get() {
	    val result = recordFor(leagueStandingsKey).ties
	    return if (result == 0) recordFor(regularSeasonKey).ties else result
	}
    private val ptsFor: Int
	get() {
	    val result = recordFor(leagueStandingsKey).ptsFor
	    return if (result == 0) recordFor(regularSeasonKey).ptsFor else result
	}
    private val ptsAgainst: Int
	get() {
	    val result = recordFor(leagueStandingsKey).ptsAgainst
	    return if (result == 0) recordFor(regularSeasonKey).ptsAgainst else result
	}
    val otLoss: Int
	get() = recordFor(leagueStandingsKey).otLoss
    val soLoss: Int
	get() = recordFor(leagueStandingsKey).soLoss
    val runsFor: Int
	get() = recordFor(leagueStandingsKey).runsFor
    val runsAgainst: Int
	get() = recordFor(leagueStandingsKey).runsAgainst
    val goalsFor: Int
	get() = recordFor(leagueStandingsKey).goalsFor
    val goalsAgainst: Int
	get() = recordFor(leagueStandingsKey).goalsAgainst
    val divisionRanking: Int
	get() {
	    val result = recordFor(divisionStandingsKey).rankDivision
	    return if (result == 0) recordFor(regularSeasonKey).rankDivision else result
	}
    val conferenceRanking: Int
	get() {
	    val result = recordFor(conferenceStandingsKey).rankConference
	    return if (result == 0) recordFor(regularSeasonKey).rankConference else result
	}
    val winningPercentage: String
	get() = winPercentage?.decimal3 ?: "-"
    val winPercentage: Float?
	get() = if (wins + losses + ties == 0) null else wins / (wins.toFloat() + losses + ties)
    override val record: String
	get() = teamRecordFor(wins, losses, if (isHockey) otLoss + soLoss else ties)
    override val homeRecord: String
	get() {
	    val homeRecordTotal = teamRecords[regularSeasonHomeKey]?.recordTotal ?: 0
	    val homeLeaugeRecordTotal = teamRecords[homeStandingsKey]?.recordTotal ?: 0
	    // Uses the regular-season home record unless the league home record has a larger
	    // recordTotal. Equal totals, including both missing at 0, keep the regular-season key.
	    return if (homeRecordTotal >= homeLeaugeRecordTotal) teamRecordFor(regularSeasonHomeKey)
	    else teamRecordFor(homeStandingsKey)
	}
    override val awayRecord: String
	get() {
	    val awayRecordTotal = teamRecords[regularSeasonAwayKey]?.recordTotal ?: 0
	    val awayLeagueRecordTotal = teamRecords[awayStandingsKey]?.recordTotal ?: 0
	    // Makes the same choice as homeRecord, for away games.
	    return if (awayRecordTotal >= awayLeagueRecordTotal) teamRecordFor(regularSeasonAwayKey)
	    else teamRecordFor(awayStandingsKey)
	}
    override val last10Record: String
	get() = teamRecordFor(last10StandingsKey)
    override val last6Record: String
	get() = teamRecordFor(last6StandingsKey)
    override val last5Record: String
	get() = teamRecordFor(last5StandingsKey)
    val conferenceRecord: String
	get() = teamRecordFor(conferenceStandingsKey)
    val divisionRecord: String
	get() = teamRecordFor(divisionStandingsKey)
    val pointsFor: Int
	get() = when {
	    // No games played gives 0 before any sport check. A null league counts as neither baseball
	    // nor hockey, so it falls through to ptsFor and its regular-season fallback.
	    gamesPlayed <= 0 -> 0
	    league?.isBaseball() ?: false -> runsFor
	    league?.isHockey() ?: false -> goalsFor
	    else -> ptsFor
	}
    val pointsAgainst: Int
	get() = when {
	    gamesPlayed <= 0 -> 0
	    league?.isBaseball() ?: false -> runsAgainst
	    league?.isHockey() ?: false -> goalsAgainst
	    else -> ptsAgainst
	}
    val regularPointsForAvg: String
	get() = when {
	    gamesPlayed <= 0 -> "-"
	    else -> (ptsFor / gamesPlayed.toFloat()).decimal1
	}
    val regularPointsForAvgHockey: String
	get() = when {
	    gamesPlayed <= 0 -> "-"
	    else -> ((goalsFor - goalsAgainst) / gamesPlayed.toFloat()).decimal1
	}
    val regularPointsAgainstAvg: String
	get() = when {
	    gamesPlayed <= 0 -> "-"
	    else -> (ptsAgainst / gamesPlayed.toFloat()).decimal1
	}
    val hockeyPoints: Int
	get() = wins * 2 + otLoss + soLoss
    private fun bettingRecordFor(key: String): String {
	val record = recordFor(key)
	// The push count is shown only when positive, giving "7-5-1" versus "7-5".
	return if (record.push > 0) "${record.covered}-${record.notCovered}-${record.push}"
	else "${record.covered}-${record.notCovered}"
    }

    val atsFullRecord: String
	get() = bettingRecordFor(atsFullKey)
    val atsLast10Record: String
	get() = bettingRecordFor(atsFullLast10Key)
    val atsHomeRecord: String
	get() = bettingRecordFor(atsFullHomeKey)
    val atsAwayRecord: String
	get() = bettingRecordFor(atsFullAwayKey)
    val atsFaveRecord: String
	get() = bettingRecordFor(atsFullFavKey)
    val atsDogRecord: String
	get() = bettingRecordFor(atsFullDogKey)
    val ouFullRecord: String
	get() = bettingRecordFor(ouFullKey)
    val ouLast10Record: String
	get() = bettingRecordFor(ouFullLast10Key)
    val ouHomeRecord: String
	get() = bettingRecordFor(ouFullHomeKey)
    val ouAwayRecord: String
	get() = bettingRecordFor(ouFullAwayKey)
    /**
     * These advanced stats come only from the regular-season record, and a null value shows "-".
     */
    val pace: String
	get() = recordFor(regularSeasonKey).pace?.decimal1 ?: "-"
    val offenseEff: String
	get() = recordFor(regularSeasonKey).efficiencyOff?.decimal1 ?: "-"
    val defenseEff: String
	get() = recordFor(regularSeasonKey).efficiencyDef?.decimal1 ?: "-"
    val srsDiff: String
	get() = recordFor(regularSeasonKey).srsPtsDiff?.decimal1 ?: "-"
    val wprRatingRaw: Float?
	get() = recordFor(regularSeasonKey).wprRating
    val wprRating: String
	get() = wprRatingRaw?.decimal1 ?: "-"
    private fun differential(plus: Int, minus: Int): String {
	val tmpTotal = plus - minus
	// Positive totals get an explicit "+"; zero and negative totals print as they are, so 12 for
	// and 9 against gives "+3" and 9 for and 12 against gives "-3".
	return if (tmpTotal > 0) "+$tmpTotal" else "$tmpTotal"
    }

    val goalDifferential: String
	get() = differential(goalsFor, goalsAgainst)
    val last6GoalDifferential: String
	get() = recordFor(last6StandingsKey).run { differential(goalsFor, goalsAgainst) }
    val homeGoalDifferential: String
	get() = recordFor(homeStandingsKey).run { differential(goalsFor, goalsAgainst) }
    val awayGoalDifferential: String
	get() = recordFor(awayStandingsKey).run { differential(goalsFor, goalsAgainst) }
    val last3RecordHome: String
	get() = teamRecordFor(last3HomeStandingsKey)
    val last3RecordAway: String
	get() = teamRecordFor(last3AwayStandingsKey)
    val homeGamesPlayed: Int
	get() = recordFor(homeStandingsKey).played
    val awayGamesPlayed: Int
	get() = recordFor(awayStandingsKey).played
    val homePointsFor: Int
	get() = recordFor(homeStandingsKey).ptsFor
    val awayPointsFor: Int
	get() = recordFor(awayStandingsKey).ptsFor
    val last6PointsFor: Int
	get() = recordFor(last6StandingsKey).ptsFor
    val last5Wins: Int
	get() = recordFor(last5StandingsKey).wins
    /**
     * Soccer points over the last five games: three per win and one per draw (soccer draws are
     * kept in ties, as in the W-T-L record).
     */
    val last5Points: Int
	get() = recordFor(last5StandingsKey).run { wins * 3 + ties }
    /**
     * Regular-season win share over all games, 0 with no games; breaks ties between equal league
     * win percentages.
     */
    val overallWinningPercentage: Float
	get() = recordFor(regularSeasonKey).winPercentage
    /**
     * Records against teams with a winning record: at home, away and over the last five games.
     * A missing record is empty, so its win percentage is 0.
     */
    val homeVsTeamsWithWinRecord: StandingsRecord
	get() = recordFor(homeVsTeamsWithWinRecordKey)
    val awayVsTeamsWithWinRecord: StandingsRecord
	get() = recordFor(awayVsTeamsWithWinRecordKey)
    val last5VsTeamsWithWinRecord: StandingsRecord
	get() = recordFor(last5VsTeamsWithWinRecordKey)
    /**
     * The wildcard, ranking and weight-class values each read one record, with no fallback.
     */
    val wildcardGamesBehind: Float
	get() = recordFor(leagueStandingsKey).wildcardGamesBack
    val wildcardRanking: Int
	get() = recordFor(regularSeasonKey).wildcardRanking
    val pollRanking: Int
	get() = recordFor(pollRankingKey).rank
    val poundForPound: StandingsRecord
	get() = recordFor(poundForPoundKey)
    val heavyWeight: StandingsRecord
	get() = recordFor(heavyWeightKey)
    val lightWeight: StandingsRecord
	get() = recordFor(lightWeightKey)
    val featherWeight: StandingsRecord
	get() = recordFor(featherWeightKey)
    /**
     * Division and conference win-loss totals, used only by the games-behind functions.
     */
    private val divisionWins: Int
	get() {
	    return recordFor(divisionStandingsKey).wins
	}
    private val divisionLosses: Int
	get() {
	    return recordFor(divisionStandingsKey).losses
	}
    private val conferenceWins: Int
	get() {
	    return recordFor(conferenceStandingsKey).wins
	}
    private val conferenceLosses: Int
	get() {
	    return recordFor(conferenceStandingsKey).losses
	}

    private fun calcGamesBehind(wins: Int, losses: Int, oWins: Int, oLosses: Int): String? {
	// Games behind is half the sum of the win gap and the loss gap
	val gamesBehind = Math.abs((wins - oWins - (losses - oLosses)) / 2f)
	return if (gamesBehind == 0f) "-" else gamesBehind.decimalOptional
    }

    fun divisionGamesBehind(team: TeamStanding?): String {
	// Inside run the receiver is the other team, so the bare divisionWins and divisionLosses
	// belong to it, while this@TeamStanding names the current team. A null team or a null result
	// falls through to "-".
	team?.run {
	    calcGamesBehind(
		this@TeamStanding.divisionWins,
		this@TeamStanding.divisionLosses,
		divisionWins,
		divisionLosses
	    )
	}?.run {
	    return this
	}
	return "-"
    }

    fun conferenceGamesBehind(team: TeamStanding?): String {
	team?.run { calcGamesBehind(this@TeamStanding.conferenceWins, this@TeamStanding.conferenceLosses, conferenceWins, conferenceLosses) }
	    ?.run {
		return this
	    }
	return "-"
    }

    fun gamesBehind(team: TeamStanding?): String {
	// Uses overall wins and losses, with their league-to-regular-season fallback; a null team
	// gives "-".
	team?.run { calcGamesBehind(this@TeamStanding.wins, this@TeamStanding.losses, wins, losses) }
	    ?.run {
		return this
	    }
	return "-"
    }

    /**
     * Keys into teamRecords, each naming one split such as home, last ten or against-the-spread
     * records.
     */
    companion object {
	const val regularSeasonKey = "regular-season-stats"
	const val regularSeasonHomeKey = "regular-season-home-stats"
	const val regularSeasonAwayKey = "regular-season-away-stats"
	const val leagueStandingsKey = "league-standings"
	const val divisionStandingsKey = "division-standings"
	const val homeStandingsKey = "home-league-standings"
	const val awayStandingsKey = "away-league-standings"
	const val last10StandingsKey = "last-10-league-standings"
	const val last6StandingsKey = "last-6-league-standings"
	const val last5StandingsKey = "last-5-league-standings"
	const val last3HomeStandingsKey = "last-3-home-league-standings"
	const val last3AwayStandingsKey = "last-3-away-league-standings"
	const val conferenceStandingsKey = "conference-standings"
	const val atsFullKey = "ats-full"
	const val atsFullLast10Key = "l10-ats-full"
	const val atsFullHomeKey = "home-ats-full"
	const val atsFullAwayKey = "away-ats-full"
	const val atsFullFavKey = "ats-full-fav"
	const val atsFullDogKey = "ats-full-dog"
	const val ouFullKey = "ou-full"
	const val ouFullLast10Key = "l10-ou-full"
	const val ouFullHomeKey = "home-ou-full"
	const val ouFullAwayKey = "away-ou-full"
	const val pollRankingKey = "poll-ranking"
	const val lightWeightKey = "lightweight_standings"
	const val featherWeightKey = "featherweight_standings"
	const val poundForPoundKey = "pound_for_pound_standings"
	const val heavyWeightKey = "heavyweight_standings"
	const val homeVsTeamsWithWinRecordKey = "home-vs-teams-with-win-record"
	const val awayVsTeamsWithWinRecordKey = "away-vs-teams-with-win-record"
	const val last5VsTeamsWithWinRecordKey = "last-5-vs-teams-with-win-record"
    }
}
