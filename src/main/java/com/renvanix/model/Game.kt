/*
 * Models one sporting event as received from JSON and derives the display text and betting-line
 * lookups the UI reads. Gson fills the fields first, then deserializationPostProcess must run
 * before the other members. It flattens the per-scope betting maps on teamCompetition into the
 * currentLines, openingLines and inPlayLines lists and records open scopes in activeBettingScopes.
 * It also splits the user's picks and parlays into pre-game and in-play lists and sets the ticker
 * and season type. Later getters read those lists plus status; line lookups return the first match
 * for a scope and type.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.R
import com.renvanix.extensions.fightEventFormatted
import com.renvanix.extensions.toIntNullable
import com.renvanix.extensions.formatMonthDay
import com.renvanix.extensions.formatMonthDayDoW
import com.renvanix.extensions.formatTime
import com.renvanix.extensions.startingIn
import com.renvanix.extensions.isToday
import com.renvanix.extensions.isTomorrow
import com.renvanix.extensions.isYesterday
import com.renvanix.model.Pick.PickResult
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.game.BettingAvailability
import com.renvanix.model.game.BettingLine
import com.renvanix.model.game.GameState
import com.renvanix.model.game.GameStatus
import com.renvanix.model.game.GameType
import com.renvanix.model.game.TvListing
import com.renvanix.model.game.Venue
import com.renvanix.ui.Commentable
import com.renvanix.ui.global.GameItem
import com.renvanix.util.Const
import com.renvanix.util.Util
import com.renvanix.util.Util.string

import java.io.Serializable

import org.joda.time.DateTime
import org.joda.time.LocalDate

class Game : GameStub(), PostProcess, Const, Commentable, GameItem {

    var _id: String? = null

    /**
     * Filled from the JSON "type" key; when null, every sport flag below is false.
     */
    @SerializedName("type")
    var sport: Sport? = null

    /**
     * Filled from the JSON "state" key and stays None when the key is absent, which matches none
     * of the status flags below.
     */
    @SerializedName("state")
    var status: GameStatus = GameStatus.None
    /**
     * The lateinit dates throw UninitializedPropertyAccessException if read before Gson sets them;
     * the time and day displays read both.
     */
    lateinit var startDate: DateTime
    var endDate: DateTime? = null
    lateinit var gameDate: LocalDate
    var tvListings: List<TvListing>? = null
    var venue: Venue? = null
    var isNeutralSite = false
    /**
     * deserializationPostProcess reads this at once, so a payload without it fails there.
     */
    lateinit var teamCompetition: TeamCompetition
    var groupCompetitions: List<Competition>? = null
    var awayScore: Int? = null
    var homeScore: Int? = null
    var userRef: UserReference? = null
    /**
     * Set only when the user has picks on this game; otherwise it stays null.
     */
    var pickResult: PickResult? = null
    var liveOddsActive: String? = null
    var subState: String? = null
    var livePool: LivePool? = null
    var hasBetTrendsSubscriptions: Boolean? = false
    /**
     * Replaced during deserializationPostProcess, either by the state's ticker or by the final
     * label.
     */
    var gameStatusTicker: String = ""
    /**
     * deserializationPostProcess appends to the in-play and pre-game lists below without clearing
     * them, so it is meant to run once.
     */
    var myPicks: List<Pick> = emptyList()
    var myPreGamePicks = mutableListOf<Pick>()
    var myInPlayPicks = mutableListOf<Pick>()
    var myParlays: List<Parlay> = emptyList()
    var myPreGameParlays = mutableListOf<Parlay>()
    var myInPlayParlays = mutableListOf<Parlay>()
    var gameType: GameType = GameType.RegularSeason
    /**
     * Collected from every betting scope whether or not that scope is active.
     */
    private var openingLines = mutableListOf<Line>()

    /**
     * A key present means bets are open on that scope. The value records whether its lines live in
     * currentLines (Regular) or inPlayLines (InPlay).
     */
    var activeBettingScopes = mutableMapOf<LineScope, BettingAvailability>()
    var currentLines: MutableList<Line> = mutableListOf()
    var inPlayLines: MutableList<Line> = mutableListOf()

    /**
     * Filled from the JSON "gameDetails" key; this is the fight-oriented Details, not the
     * TeamCompetition.Details.
     */
    @SerializedName("gameDetails")
    var details : Details? = null

    /**
     * Both labels are resolved once, when the object is constructed.
     */
    val at = Util.string(R.string.at_lbl)
    val vs = Util.string(R.string.vs_lbl)

    val isComplete: Boolean get() = status == GameStatus.Complete
    /**
     * Halftime counts as in progress here, while isHalftime matches Halftime alone.
     */
    val isInProgress: Boolean get() = status == GameStatus.InProgress || status == GameStatus.Halftime
    val isHalftime:   Boolean get() = status == GameStatus.Halftime
    val isScheduled: Boolean get() = status == GameStatus.Scheduled
    val isDelayed: Boolean get() = status == GameStatus.Delayed
    /**
     * True for Suspended, Postponed, Delayed or Cancelled; the next flag tests the same four
     * statuses.
     */
    val isPostponedSuspendedOrDelayed get() = status == GameStatus.Suspended || status == GameStatus.Postponed || status == GameStatus.Delayed || status == GameStatus.Cancelled
    val isPostponedOrSuspended: Boolean get() = status == GameStatus.Postponed || status == GameStatus.Suspended || status == GameStatus.Delayed || status == GameStatus.Cancelled

    val isInProgressOrComplete: Boolean get() = status == GameStatus.Complete || status == GameStatus.InProgress || status == GameStatus.Halftime
    val isFootball: Boolean get() = sport == Sport.football
    val isBaseball: Boolean get() = sport == Sport.baseball
    val isHockey: Boolean get() = sport == Sport.hockey
    val isBasketball: Boolean get() = sport == Sport.basketball
    val isSoccer: Boolean get() = sport == Sport.soccer
    val isFighting: Boolean get() = sport == Sport.boxing
    /**
     * Requires at least one open scope and at least one regular or in-play line.
     */
    val isPickingActive: Boolean get() = activeBettingScopes.isNotEmpty() && (currentLines.isNotEmpty() || inPlayLines.isNotEmpty())
    val hasTvListings: Boolean get() = tvListings?.isNotEmpty() == true
    val myParlayCount: Int get() = myParlays.count()
    val myPicksCount: Int get() = myPicks.count()
    val hasPicks: Boolean get() = myPicksCount > 0
    val hasPreGamePicks: Boolean get() = myPreGamePicks.size > 0
    val hasParlays: Boolean get() = myParlayCount > 0
    val hasPreGameParlays: Boolean get() = myPreGameParlays.size > 0
    val hasPicksOrParlays: Boolean get() = hasPicks || hasParlays
    val hasPicksAndParlaysget: Boolean get() = hasPicks && hasParlays
    val homeTeam: Team get() = teamCompetition.homeTeam
    val awayTeam: Team get() = teamCompetition.awayTeam
    /**
     * False when livePool is null.
     */
    val isLivePool: Boolean get() = livePool?.isActive ?: false
    val isPreseason: Boolean get() = gameType == GameType.PreSeason
    val isRegularSeason: Boolean get() = gameType == GameType.RegularSeason
    val isPostSeason: Boolean get() = gameType == GameType.PostSeason
    /**
     * Order matters: the regular betting map is walked before the in-play map, so a scope present
     * and active in both ends up marked InPlay. Each line gets a back-reference to this game as it
     * is collected.
     */
    override fun deserializationPostProcess() {
        // Current and opening lines join the flat lists for every scope. The scope is marked
        // Regular only when its BettingLine status is Active.
        teamCompetition.betting?.let { betting ->
            betting.keys.forEach { s ->
                betting[s]?.let { l ->
                    l.currentLines?.forEach { it.game = this; currentLines.add(it) }
                    l.openingLines?.forEach { it.game = this; openingLines.add(it) }
                    if (l.status == BettingStatus.Active) activeBettingScopes[s] = BettingAvailability.Regular
                }
            }
        }
        // An in-play scope counts only when it is Active and actually has current lines; its lines
        // then go into inPlayLines instead of currentLines.
        teamCompetition.inPlay?.let { inPlay ->
            inPlay.keys.forEach { s ->
                inPlay[s]?.let { l ->
                    if (l.status == BettingStatus.Active && !l.currentLines.isNullOrEmpty()) {
                        l.currentLines?.forEach { it.game = this; inPlayLines.add(it) }
                        activeBettingScopes[s] = BettingAvailability.InPlay
                    }
                }
            }
        }

        teamCompetition.state?.game = this
        // Parlays are copied only when the user reference has a non-null list; otherwise myParlays
        // stays empty.
        if (this.userRef?.parlays != null) myParlays = this.userRef?.parlays!!
        myParlays.forEach { if (it.isInPLay) myInPlayParlays.add(it) else myPreGameParlays.add(it) }

        // The running total starts at 0. Once any pick has a null net result, it becomes null and
        // stays null, because results?.plus on null yields null. Example: nets 5 and -2 give 3, so
        // Win; nets 5 and null leave pickResult Open.
        val gamePicks = mutableListOf<Pick>()
        if (!this.userRef?.picks.isNullOrEmpty()) {
            var results : Float? = 0.toFloat()
            pickResult = PickResult.Open
            this.userRef?.picks?.forEach{
                // Each pick is linked to this game before its net result is read.
                it.updateGame(this)
                val betNetResult = it.bankrollNetResult
                if (betNetResult != null) results = results?.plus(betNetResult)
                else results = null
                gamePicks += it
            }
            results?.let { pickResult = if (it > 0) PickResult.Win else if (it < 0) PickResult.Loss else PickResult.Push }
        }
        myPicks = gamePicks.toList()
        // The pick's line, not the pick itself, decides in-play versus pre-game.
        myPicks.forEach { if(it.line.isInPlay) myInPlayPicks.add(it) else myPreGamePicks.add(it) }

        // Without a ticker from the state, the final label is shown whatever the status. Completed
        // non-baseball games have their ticker normalized by updateGameFinalStatus.
        val statusTicker = teamCompetition.state?.gameStatusTicker
        if (statusTicker != null) {
            gameStatusTicker = statusTicker
            if (!isBaseball && status == GameStatus.Complete) updateGameFinalStatus()
        } else {
            gameStatusTicker = string(R.string.final_lbl)
        }

        // Prefix rules, checked in order: "pre-season-week-1" becomes PreSeason, "week-3" or
        // "regular-season" becomes RegularSeason, and anything else such as "conference-finals"
        // becomes PostSeason. A null type keeps the current value.
        teamCompetition.details?.let {
            gameType = when {
                it.type == null -> gameType
                it.type.startsWith("pre-") -> GameType.PreSeason
                it.type.startsWith("regular") || it.type.startsWith("week-")-> GameType.RegularSeason
                else -> GameType.PostSeason
            }
        }
    }
    /**
     * Counts active lines over every pick scope for this sport. A team-total type can add two
     * lines, one per side; line order has no effect on the count.
     */
    val totalActiveLines: Int get() {
        return pickScopes.sumBy { defaultActiveLinesForScope(it, false).size }
    }
    /**
     * Total-type lines label their two sides OVER and UNDER; every other type uses the home short
     * name first, then the away one.
     */
    fun nameDisplay(lineType: LineType) : Pair<String, String> {
            return when (lineType) {
                LineType.OverUnder,
                LineType.TeamTotal,
                LineType.TeamTotalHome,
                LineType.TeamTotalAway -> Pair("OVER", "UNDER")
                else -> Pair(homeTeam.shortName, awayTeam.shortName)
            }
    }

    /**
     * Only when a "(" is present is the text before it kept, with underscores turned to spaces and
     * the first letter capitalized. For example, "light_heavyweight (205)" becomes "Light
     * heavyweight " with the trailing space kept. Text without "(" is returned unchanged, and a
     * null weight class gives "".
     */
    val weightClass: String get() {
        return details?.weightClass?.let {
            var wc = it
            val paren = it.indexOf("(")
            if (paren != -1)
                wc = it.substring(0, paren).replace("_", " ").capitalize()
            wc
        } ?: ""
    }

    val eventName: String get() {
        return details?.eventName?.let {
            it.fightEventFormatted
        } ?: ""
    }

    val eventKey: String? get() { return details?.eventKey }

    /**
     * Matches the literal winner strings "homeTeam" and "awayTeam"; any other value or null gives
     * no winner.
     */
    val fightWinner: Team? get() {
        return when(details?.winner) {
            "homeTeam" -> homeTeam
            "awayTeam" -> awayTeam
            else -> null
        }
    }

    /**
     * Long result label; a null or unlisted result reads "Final".
     */
    val fightResultLong: String get() {
        return when(details?.result) {
            "ko_tko" -> "KO/TKO"
            "tko_doctors_stoppage" -> "TKO, Doctors Stoppage"
            "submission" -> "Submission"
            "decision_unanimous" -> "Unanimous Decision"
            "decision_split" -> "Split Decision"
            "decision_majority" -> "Majority Decision"
            "overturned" -> "Overturned"
            "disqualified" -> "Disqualification"
            else -> "Final"
        }
    }

    /**
     * Short counterpart of fightResultLong for tight layouts, with the same "Final" fallback.
     */
    val fightResult: String get() {
        return when(details?.result) {
            "ko_tko" -> "KO/TKO"
            "tko_doctors_stoppage" -> "TKO - Dr"
            "submission" -> "Sub"
            "decision_unanimous" -> "U Dec"
            "decision_split" -> "S Dec"
            "decision_majority" -> "M Dec"
            "overturned" -> "Overturn"
            "disqualified" -> "Disq"
            else -> "Final"
        }
    }

    /**
     * Yields "Round <n>, <length>" when finalRound is set; with no details or no final round it
     * reads "Complete".
     */
    val fightFinalRound: String get() {
        return details?.let { dets ->
            dets.finalRound?.let { "Round $it, ${dets.finalRoundLength}"
            }
        } ?: "Complete"
    }

    /**
     * The ticker is lowercased first, and "final/ot" is eight characters, so substring(8) is
     * whatever follows it. For example, "FINAL/OT2" gives 2, producing final label + "/" + "2" +
     * overtime acronym. "final/ot" alone gives an empty number, "final/so" gives the shootout
     * form, and anything else collapses to the final label.
     */
    private fun updateGameFinalStatus() {
        gameStatusTicker = gameStatusTicker.toLowerCase()
        gameStatusTicker = when {
            gameStatusTicker.startsWith("final/ot") -> {
                val num = gameStatusTicker.substring(8).toIntNullable()
                "${string(R.string.final_lbl)}/${if (num == null) "" else num}${string(R.string.overtime_acronym_lbl)}"
            }
            gameStatusTicker.startsWith("final/so") -> "${string(R.string.final_lbl)}/${string(R.string.shootout_acronym_lbl)}"
            else -> string(R.string.final_lbl)
        }
    }

    /**
     * Drops listings with no station name and joins the rest with ", " behind the TV acronym; a
     * null list gives "".
     */
    val tvListingsDisplay: String get() {
        return tvListings?.filter { it.stationName != null }?.map { it.stationName }?.joinToString(", ")?.let { tvs ->
            "${string(R.string.tv_acronym_lbl)}: $tvs"
        } ?: ""
    }

    val seriesName: String? get() { return teamCompetition.details?.seriesName }

    val gameDetailsType: String? get() { return teamCompetition.details?.type }
    /**
     * An exact key in typesMap wins. Otherwise "regular-season-week" becomes "league-round",
     * dashes become spaces and the first letter is capitalized, so "regular-season-week-5" reads
     * "League round 5". A null type gives "".
     */
    val gameTypeDisplay: String
        get() {
            return teamCompetition.details?.type?.let { gtype ->
                typesMap[gtype] ?: gtype.replace("regular-season-week", "league-round").replace("-", " ").capitalize()
            } ?: ""
        }

    val seriesRecord: String? get() { return teamCompetition.details?.seriesRecord }

    val gameScoreTicker: String? get() { return teamCompetition.state?.gameScoreTicker }

    val gameDetailTicker: String? get() { return teamCompetition.state?.gameDetailsTicker}

    val gameStateTickerAttributes: List<GameState.DetailTickerAttribute>? get() { return teamCompetition.state?.gameDetailTickerAttributes}

    val gameState: GameState? get() { return teamCompetition.state }

    /**
     * Used for scheduled games outside score cells: today shows the start time, tomorrow a label,
     * and any other day the month and day.
     */
    private val timeTodayNoneOrShort : String get() {
        return when {
            gameDate.isToday -> startDate.formatTime
            gameDate.isTomorrow -> string(R.string.tomorrow_lbl)
            else -> gameDate.formatMonthDay
        }
    }
    /**
     * Like the short form but also names yesterday and adds the weekday for other dates.
     */
    val dayDisplay: String get() {
        return when {
            gameDate.isToday -> startDate.formatTime
            gameDate.isTomorrow -> string(R.string.tomorrow_lbl)
            gameDate.isYesterday -> string(R.string.yesterday_lbl)
            else -> gameDate.formatMonthDayDoW
        }
    }
    val startingIn: String get() { return startDate.startingIn }

    /**
     * Read from the regular full-game moneyline only; "" when that line or its draw odds are
     * absent.
     */
    val drawOdds: String get() { return getLineForScope(LineScope.Full, LineType.MoneyLine)?.drawOdds ?: "" }

    val displaySpread: Boolean get() = isBasketball || isFootball

    /**
     * Unlike deserializationPostProcess, picks without a result are skipped rather than voiding
     * the sum. For example, 5, null and -2 give 3. It is null only when no pick has a result.
     */
    val netResultsForPicks: Float? get() {
        var results : Float? = null
        myPicks.forEach { if (it.bankrollNetResult != null) results = (results ?: 0.toFloat()) + it.bankrollNetResult!! }
        return results
    }

    val netResultsForParlays: Float? get() {
        var results : Float? = null
        myParlays.forEach{ if (it.bankrollNetResult != null) results = (results ?: 0.toFloat()) + it.bankrollNetResult!! }
        return results
    }

    private var netResultsPicks: Float? = null
    private var netResultsParlays: Float? = null
    /**
     * The locals shadow the private fields of the same names. Both null gives null, one null gives
     * the other, and otherwise the two are added.
     */
    val netResultsForPicksAndParlays: Float? get() {
        val netResultsPicks = netResultsForPicks
        val netResultsParlays = netResultsForParlays
        if (netResultsPicks == null && netResultsParlays == null) { return null }
        return when {
            netResultsPicks == null -> netResultsParlays
            netResultsParlays == null -> netResultsPicks
            else -> netResultsParlays + netResultsPicks
        }
    }

    /**
     * These sports show moneyline odds in the two summary columns; the others show spread and
     * total.
     */
    private val usesMoneyLine: Boolean get() = isBaseball || isHockey || isSoccer
    /**
     * Returns home moneyline odds for moneyline sports, else the first matching spread line
     * formatted by getHandicapFormatted(true); null when the scope has no such line.
     */
    private fun spreadOrHome(lines: List<Line>, scope: LineScope) : String? {
        val lineType = if (usesMoneyLine) LineType.MoneyLine else LineType.Spread
        val line = lines.find { it.scope == scope && it.type == lineType }
        if (line != null) {
            return if (usesMoneyLine) line.homeOdds else line.getHandicapFormatted( true)
        }
        return null
    }

    /**
     * Mirror of spreadOrHome: away moneyline odds for moneyline sports, else the over/under total
     * display.
     */
    private fun totalOrAway(lines: List<Line>, scope: LineScope) : String? {
        val lineType = if (usesMoneyLine) LineType.MoneyLine else LineType.OverUnder
        val line = lines.find { it.scope == scope && it.type == lineType }
        if (line != null) {
            return if (usesMoneyLine) line.awayOdds else line.totalDisplay
        }
        return null
    }

    /**
     * While in progress, the current view first tries the in-play full-game line. Then, for both
     * views, it tries P2, H2, P3 and P4 in that order before falling back to the full game. For
     * example, an in-progress game with no in-play line but a P2 spread shows the P2 value. No
     * match anywhere gives "".
     */
    fun spreadOrHomeLineDisplay(opening: Boolean) : String {
        var lines = if (opening) openingLines else currentLines
        if (isInProgress) {
            if (!opening) spreadOrHome(inPlayLines, LineScope.Full)?.let{ return it }
            spreadOrHome(lines, LineScope.P2)?.let{ return it }
            spreadOrHome(lines, LineScope.H2)?.let{ return it }
            spreadOrHome(lines, LineScope.P3)?.let{ return it }
            spreadOrHome(lines, LineScope.P4)?.let{ return it }
        }
        return spreadOrHome(lines, LineScope.Full) ?: ""
    }

    /**
     * Same scope search order as spreadOrHomeLineDisplay, applied to totals or away odds.
     */
    fun totalOrAwayLineDisplay(opening: Boolean) : String {
        var lines = if (opening) openingLines else currentLines
        if (isInProgress) {
            if (!opening) totalOrAway(inPlayLines, LineScope.Full)?.let{ return it }
            totalOrAway(lines, LineScope.P2)?.let{ return it }
            totalOrAway(lines, LineScope.H2)?.let{ return it }
            totalOrAway(lines, LineScope.P3)?.let{ return it }
            totalOrAway(lines, LineScope.P4)?.let{ return it }
        }
        return totalOrAway(lines, LineScope.Full) ?: ""
    }

    /**
     * Long uses display names, short uses short names except for fights, and the ticket form
     * (null) uses short names joined by the at label without surrounding spaces.
     */
    val versusLong: String get() { return versus(false) }
    val versusShort: String get() { return versus(true) }
    val versusTicket: String get() { return versus(null) }

    /**
     * A null display name falls back to the short name. Fights always read away, the vs label,
     * then home, while other sports join away and home with the at label.
     */
    private fun versus(short: Boolean?) : String {
        val home = (if (short != null) (if (short && !isFighting) homeTeam.shortName else homeTeam.displayName) else homeTeam.shortName) ?: homeTeam.shortName
        val away = (if (short != null) (if (short && !isFighting) awayTeam.shortName else awayTeam.displayName) else awayTeam.shortName) ?: awayTeam.shortName
        val spaces = if(short == null) at else " $at "
        return if (isFighting) "$away $vs $home" else "$away$spaces$home"
    }

    val hasCompetitions: Boolean get() { return groupCompetitions?.isNotEmpty() ?: false }
    /**
     * Complete, in-progress (including halftime) and scheduled games map to post-, during- and
     * pre-game labels; every other status gives "".
     */
    val gameEventState : String get() {
        return when {
            status == GameStatus.Complete -> string(R.string.postgameevent_lbl)
            status == GameStatus.InProgress || status == GameStatus.Halftime -> string(R.string.duringgamevent_lbl)
            status == GameStatus.Scheduled -> string(R.string.pregameevent_lbl)
            else -> ""
        }
    }

    /**
     * Hockey offers three periods, while baseball, soccer and college basketball offer halves.
     * Every other sport offers both halves and four periods, each after the full game.
     */
    private val pickScopes get() : List<LineScope> {
        return when {
            isHockey -> listOf(LineScope.Full, LineScope.P1, LineScope.P2, LineScope.P3)
            isBaseball || isSoccer || (isBasketball && league?.isCollege() == true) -> listOf(LineScope.Full, LineScope.H1, LineScope.H2)
            else -> listOf(LineScope.Full, LineScope.H1, LineScope.H2, LineScope.P1, LineScope.P2, LineScope.P3, LineScope.P4)
        }
    }

    /**
     * Walks the types in the given order, skipping any with no active line. TeamTotal contributes
     * the away line before the home line, so it can add two entries.
     */
    private fun activeLinesForScope(scope: LineScope, order: List<LineType>) : List<Line> {
        val lines = mutableListOf<Line>()
        order.forEach {
            if (it == LineType.TeamTotal) {
                getActiveAwayTeamTotalForScope(scope)?.let { lines.add(it) }
                getActiveHomeTeamTotalForScope(scope)?.let { lines.add(it) }
            } else {
                getActiveLineForScope(scope, it)?.let { lines.add(it) }
            }
        }
        return lines
    }
    /**
     * Spread-first order suits sports shown with spreads; otherwise moneyline leads.
     */
    private fun defaultActiveLinesForScope(scope: LineScope, spreadFirst: Boolean) : List<Line>{
        val order = when {
            spreadFirst -> listOf(LineType.Spread, LineType.OverUnder, LineType.MoneyLine, LineType.TeamTotal)
            else -> listOf(LineType.MoneyLine, LineType.OverUnder, LineType.Spread, LineType.TeamTotal)
        }
        return activeLinesForScope(scope, order)
    }
    /**
     * Scopes with no active lines are omitted. Labels get the period prefix only when more than
     * three scopes are open.
     */
    val pickLines get() : List<Pair<String, List<Line>>> {
        val spreadFirst = isBasketball || isFootball
        val prependScopePeriod = totalActiveLineScopes > 3
        val allLines = mutableListOf<Pair<String, List<Line>>>()
        pickScopes.forEach {
            val activeLines = defaultActiveLinesForScope(it, spreadFirst)
            if(activeLines.isNotEmpty()) allLines.add(Pair(it.labelCheckInPlay(this, prependScopePeriod), activeLines))
        }
        return allLines
    }

    /**
     * True for any line of any type in the scope, active or not; in-play lines are not consulted.
     */
    fun hasLineForScope(scope: LineScope, opening: Boolean = false) : Boolean {
        return if (opening) openingLines.any { it.scope == scope } else currentLines.any { it.scope == scope }
    }

    fun hasActiveLineForScope(scope: LineScope) : Boolean {
        return isScopeActive(scope) && hasLineForScope(scope)
    }

    /**
     * Matches lines of the type whose scope is open, in either the opening or the current list.
     */
    fun hasActiveLineForType(type: LineType, opening: Boolean = false) : Boolean {
        return if (opening) openingLines.any { it.type == type && isScopeActive(it.scope) } else
            currentLines.any { it.type == type && isScopeActive(it.scope) }
    }
    val totalActiveLineScopes: Int get() = activeBettingScopes.size
    val hasInPlayLines: Boolean get() = activeBettingScopes.any{ it.value == BettingAvailability.InPlay }
    /**
     * True only for the case-insensitive value "yes"; null counts as false.
     */
    val hasLiveOdds: Boolean get() = liveOddsActive?.equals("yes", ignoreCase = true) ?: false
    val hasInPlayPicks: Boolean get() = myInPlayPicks.isNotEmpty() || myInPlayParlays.isNotEmpty()
    fun isInPlayScope(scope: LineScope): Boolean {
        return activeBettingScopes[scope] == BettingAvailability.InPlay
    }
    fun getOpeningLinesForScope(scope: LineScope, type: LineType) : List<Line> { return openingLines.filter{ it.scope == scope && it.type == type } }
    fun getLinesForScope(scope: LineScope, type: LineType): List<Line> {
        return currentLines.filter { it.scope == scope && it.type == type }
    }
    fun getInPlayLinesForScope(scope: LineScope, type: LineType): List<Line> {
        return inPlayLines.filter { it.scope == scope && it.type == type }
    }
    fun getOpeningLineForScope(scope: LineScope, type: LineType) : Line? { return openingLines.firstOrNull{ it.scope == scope && it.type == type } }
    /**
     * With checkInPlay, an in-play line for the scope and type is preferred, and the regular list
     * is used only when none exists.
     */
    fun getLineForScope(scope: LineScope, type: LineType, checkInPlay : Boolean = false) : Line? {
        if (checkInPlay) inPlayLines.firstOrNull { it.scope == scope && it.type == type }?.let { return it }
        return currentLines.firstOrNull { it.scope == scope && it.type == type }
    }
    /**
     * The scope's availability picks which list is searched; a scope missing from
     * activeBettingScopes returns null even if lines exist for it.
     */
    fun getActiveLineForScope(scope: LineScope, type: LineType) : Line? {
        return when(activeBettingScopes[scope]) {
            BettingAvailability.InPlay -> inPlayLines.firstOrNull { it.scope == scope && it.type == type }
            BettingAvailability.Regular -> currentLines.firstOrNull { it.scope == scope && it.type == type }
            else -> null
        }
    }

    /**
     * Team totals are told apart by isHomeOdds; this returns the first away-side line from the
     * list that matches the scope's availability.
     */
    fun getActiveAwayTeamTotalForScope(scope: LineScope) : Line? {
        return when(activeBettingScopes[scope]) {
            BettingAvailability.InPlay -> inPlayLines.firstOrNull { it.scope == scope && it.type == LineType.TeamTotal && !it.isHomeOdds}
            BettingAvailability.Regular -> currentLines.firstOrNull { it.scope == scope && it.type == LineType.TeamTotal && !it.isHomeOdds }
            else -> null
        }
    }
    fun getActiveHomeTeamTotalForScope(scope: LineScope) : Line? {
        return when(activeBettingScopes[scope]) {
            BettingAvailability.InPlay -> inPlayLines.firstOrNull { it.scope == scope && it.type == LineType.TeamTotal && it.isHomeOdds}
            BettingAvailability.Regular -> currentLines.firstOrNull { it.scope == scope && it.type == LineType.TeamTotal && it.isHomeOdds }
            else -> null
        }
    }
    /**
     * These overloads forward to the versions above with false for the optional argument.
     */
    fun getLineForScope(scope: LineScope, type: LineType) : Line? { return getLineForScope(scope, type, false) }
    fun hasActiveLineForType(type: LineType) : Boolean { return hasActiveLineForType(type, false) }
    fun hasLineForScope(scope: LineScope) : Boolean { return hasLineForScope(scope,false) }
    /**
     * Either availability counts as active; only presence of the key matters.
     */
    private fun isScopeActive(scope: LineScope) = activeBettingScopes.containsKey(scope)
    /**
     * A completed game whose ticker is exactly "final" (any case) shows the fight round text or
     * the final label. Other completed tickers, such as a normalized overtime one, pass through
     * unchanged. Scheduled games show the start time in score cells and the date-aware short text
     * elsewhere, and unlisted statuses show the raw ticker.
     */
    fun getGameStatusTickerFormatted(inScoreCell: Boolean): String {
        return when(status) {
            GameStatus.Complete -> if("final".equals(gameStatusTicker, true)) (if (isFighting) fightFinalRound else string(R.string.final_lbl)) else gameStatusTicker
            GameStatus.Halftime -> string(R.string.halftime_lbl)
            GameStatus.Scheduled -> if(inScoreCell) startDate.formatTime else timeTodayNoneOrShort
            GameStatus.Postponed -> string(R.string.postponed_acronym_lbl)
            GameStatus.Suspended -> string(R.string.suspended_lbl)
            GameStatus.Delayed -> string(R.string.delayed_lbl)
            GameStatus.Cancelled -> "Cancelled"
            else -> gameStatusTicker
        }
    }

    /**
     * Fight outcome fields; the getters above compare result and winner against fixed string
     * values.
     */
    inner class Details(val result: String? = null,
                        val winner: String? = null,
                        val eventKey: String? = null,
                        val eventName: String? = null,
                        val weightClass: String? = null,
                        val scheduledLength: String? = null,
                        val finalRoundLength: String? = null,
                        val finalRound: String? = null) : Serializable

    /**
     * The betting and inPlay maps are keyed by scope and are consumed only by
     * deserializationPostProcess, which turns them into the flat line lists.
     */
    inner class TeamCompetition(val type: String? = null,
                                val homeTeam: Team,
                                val awayTeam: Team,
                                val state: GameState? = null,
                                val details: Details? = null,
                                val betting: Map<LineScope, BettingLine>? = null,
                                val inPlay: Map<LineScope, BettingLine>? = null ) : Serializable {

        /**
         * Season and series data; its type drives both gameType and gameTypeDisplay.
         */
        inner class Details(val type : String? = null,
                            val seriesName: String? = null,
                            val seriesRecord: String? = null) : Serializable
    }

    companion object {
        private const val TAG = "Game"
        /**
         * Exact-key labels for gameTypeDisplay; "regular-season" deliberately maps to an empty
         * label, and unlisted keys fall back to generic formatting.
         */
        private val typesMap = mapOf(
                "regular-season" to "",
                "pre-season" to "Pre Season",
                "all-star" to "All Star",
                "wild-card-showdown" to "Wild Card",
                "divisional-playoff" to "Div. Playoffs",
                "league-championship" to "LCS",
                "pre-season-hall-of-fame-week" to "Pre HOF",
                "pre-season-week-1" to "Pre Week 1",
                "pre-season-week-2" to "Pre Week 2",
                "pre-season-week-3" to "Pre Week 3",
                "pre-season-week-4" to "Pre Week 4",
                "pre-season-week-5" to "Pre Week 5",
                "conference-finals" to "Conf. Finals",
                "conference-quarterfinals" to "Playoffs R1",
                "nba-championship" to "Finals",
                "conference-semifinals" to "Playoffs R2",
                "conference-tournament" to "Conf. Tourn.",
                "ncaa-tournament" to "NCAA Tournament",
                "conference-championships" to "Conf. Finals",
                "stanley-cup-finals" to "Stanly Cup Finals")
    }
}
