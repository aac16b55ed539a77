/*
 * A custom table view that fills four TableRow children (header, top, bottom, draw) with cells for
 * one game, in one of several layouts picked by TableType. initialize stores the game, chooses
 * which team goes on the top and bottom rows, clears all rows, and then calls one build method.
 * Build methods add columns left to right by creating Header, Cells, Column, TeamColumn,
 * OddsColumn or ConsensusColumn objects. Each of these objects appends its views to the rows as a
 * side effect of being constructed, so the order of construction is the order of the columns. The
 * draw row is shown only for soccer and only receives a cell when a column passes draw text.
 */
package com.renvanix.ui.league.gamelist

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.extensions.spanFont
import com.renvanix.extensions.spanSize
import com.renvanix.model.Game
import com.renvanix.model.GameConsensus
import com.renvanix.model.League
import com.renvanix.model.Line
import com.renvanix.model.Team
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.game.GameStateBaseball
import com.renvanix.model.game.GameStateFighting

import java.util.Locale

import timber.log.Timber

/**
 * The layout must contain TableRows with ids headerRow, topRow, bottomRow and drawRow. Every
 * lookup uses `!!`, so a missing row throws a NullPointerException on first use.
 */
class GameDetailsTable: FrameLayout {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)

    /**
     * One typeface instance shared by the total and team-name cells, so it is not created again
     * for each cell.
     */
    private val mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    private var type: TableType? = null
    /**
     * The game and both teams are lateinit and are set only by initialize. Any build method or
     * inner-class constructor that runs earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var game: Game
    private lateinit var topTeam: Team
    private lateinit var botTeam: Team

    /**
     * Colours the four rows instead of the frame itself; super is not called. It works before
     * initialize because it does not read game.
     */
    override fun setBackgroundColor(color: Int) {
        findViewById<TableRow>(R.id.headerRow)!!.setBackgroundColor(color)
        findViewById<TableRow>(R.id.topRow)!!.setBackgroundColor(color)
        findViewById<TableRow>(R.id.bottomRow)!!.setBackgroundColor(color)
        findViewById<TableRow>(R.id.drawRow)!!.setBackgroundColor(color)
    }

    /**
     * Can be called again on the same view. Rows are cleared first, so a second call replaces the
     * table rather than appending to it. The three consensus types need a non-null consensuses
     * list, because the `!!` below throws otherwise.
     */
    @JvmOverloads
    fun initialize(game: Game, type: TableType, consensuses: List<GameConsensus>? = null) {
        this.game = game
        this.type = type

        // Soccer lists the home team on top
        topTeam = if (game.isSoccer) game.homeTeam else game.awayTeam
        botTeam = if (game.isSoccer) game.awayTeam else game.homeTeam

        // Clearing all four rows before building keeps header cells and value cells aligned column
        // by column when the view is reused.
        findViewById<TableRow>(R.id.headerRow)!!.removeAllViews()
        findViewById<TableRow>(R.id.bottomRow)!!.removeAllViews()
        findViewById<TableRow>(R.id.topRow)!!.removeAllViews()
        findViewById<TableRow>(R.id.drawRow)!!.removeAllViews()

        // Set here before building, but buildSoccerLineTable hides the row again because it lays
        // out draw odds as a column instead.
        findViewById<TableRow>(R.id.drawRow)!!.visibility = if(game.isSoccer) View.VISIBLE else View.GONE

        Timber.d("TableType $type")
        // Any type not listed, such as the Lines* and ScoreLines types, falls through to
        // buildLineTable, which maps it to a scope itself.
        when (type) {
            TableType.Consensus1H,
            TableType.Consensus2H,
            TableType.ConsensusFull -> buildConsensusTable(type, consensuses!!)
            TableType.Score -> buildScoreTable()
            TableType.Record -> buildRecordsTable()
            TableType.Vegas -> buildVegasTable()
            TableType.Odds -> buildOddsTable()
            TableType.ScoreOdds -> buildScoreOddsTable()
            TableType.ToWin,
            TableType.Handicap,
            TableType.Goals -> buildSoccerLineTable(type)
            TableType.FightStats -> buildFightStatsTable()
            TableType.Profiles -> buildProfilesTable()
            else -> buildLineTable(type)
        }
    }

    /**
     * Consensus1H maps to H1, Consensus2H to H2, and anything else to Full. The moneyline column
     * comes before spread for most sports, but comes last, after the total, for football and
     * basketball. The total column always uses the OverUnder line.
     */
    private fun buildConsensusTable(type: TableType, consensuses: List<GameConsensus>) {
        val scope = when (type) {
            TableType.Consensus1H -> LineScope.H1
            TableType.Consensus2H -> LineScope.H2
            else -> LineScope.Full
        }

        val drawLabel = if (game.isSoccer) context.getString(R.string.draw_lbl).uppercase(Locale.getDefault()) else null
        TeamColumn(R.string.consensus_lbl, topTeam, botTeam, drawLabel)

        // This branch and the one at the bottom are mutually exclusive, so exactly one moneyline
        // column is built, just in a different position.
        if (!game.isFootball && !game.isBasketball) {
            val plMl = lineTypeLabel(LineType.MoneyLine)
            val plMlLine = game.getLineForScope(scope, LineType.MoneyLine)
            ConsensusColumn(plMl, consensuses, plMlLine)
        }

        val plSpread = lineTypeLabel(LineType.Spread)
        val plSpreadLine = game.getLineForScope(scope, LineType.Spread)
        ConsensusColumn(plSpread, consensuses, plSpreadLine)

        val plTotal = context.getString(R.string.overunder_lbl)
        val plTotalLine = game.getLineForScope(scope, LineType.OverUnder)
        ConsensusColumn(plTotal, consensuses, plTotalLine)

        if (game.isFootball || game.isBasketball) {
            val plMl2 = lineTypeLabel(LineType.MoneyLine)
            val plMlLine2 = game.getLineForScope(scope, LineType.MoneyLine)
            ConsensusColumn(plMl2, consensuses, plMlLine2)
        }
    }

    /**
     * Baseball relabels H1 with the f5 string and H2 with the literal "S4". Scopes not listed
     * produce an empty header.
     */
    private fun lineScopeLabel(scope: LineScope) = when (scope) {
        LineScope.Full -> context.getString(R.string.game_lbl).uppercase(Locale.getDefault())
        LineScope.H1 -> context.getString(if (game.isBaseball) R.string.f5_lbl else R.string._1h_lbl)
        LineScope.H2 -> if (game.isBaseball) "S4" else context.getString(R.string._2h_lbl)
        LineScope.P1 -> context.getString(R.string._1p_lbl)
        LineScope.P2 -> context.getString(R.string._2p_lbl)
        LineScope.P3 -> context.getString(R.string._3p_lbl)
        LineScope.P4 -> context.getString(R.string._4p_lbl)
        else -> ""
    }

    /**
     * Soccer always uses the 3-way label for moneyline, whatever shortLbl says. The spread label
     * depends on the sport: handicap for soccer, run line for baseball, puck line for hockey, and
     * spread for everything else. shortLbl picks the abbreviated string where one exists.
     */
    @JvmOverloads
    private fun lineTypeLabel(type: LineType, shortLbl: Boolean = false) = when (type) {
        LineType.MoneyLine -> context.getString(if (game.isSoccer) R.string._3way_lbl else if (shortLbl) R.string.ml_lbl else R.string.moneyline_lbl)
        LineType.Spread -> if (game.isSoccer)
            context.getString(R.string.handicap_lbl)
        else if (game.isBaseball)
            context.getString(if (shortLbl) R.string.rl_lbl else R.string.runline_lbl)
        else if (game.isHockey)
            context.getString(if (shortLbl) R.string.pl_lbl else R.string.puckline_lbl)
        else
            context.getString(R.string.spread_lbl)
        LineType.OverUnder -> context.getString(if (shortLbl) R.string.total_acronmym_lbl else R.string.total_lbl)
        else -> ""
    }

    /**
     * Accepts a comma decimal separator and an optional percent sign. "45,5%" becomes 45.5f and
     * returns "45.5%". "50" returns "50.0%" because Float.toString keeps one decimal. Blank or
     * non-numeric input returns "--%".
     */
    private fun formatConsensusPercent(percent: String): String {
        val value = percent.replace(",", ".")
                .replace("%", "").toFloatOrNull()
        return if (value != null) "$value%" else "--%"
    }

    /**
     * addDrawIfSoccer only controls the draw cell in the team column. Period cells never get a
     * draw value.
     */
    private fun buildScoreTable(addDrawIfSoccer: Boolean = false) {
        val drawText = if (addDrawIfSoccer) {
            if (game.isSoccer) context.getString(R.string.draw_lbl).uppercase(Locale.getDefault()) else null
        } else {
            null
        }
        TeamColumn(context.getString(R.string.score_lbl).uppercase(Locale.getDefault()), topTeam, botTeam, drawText)

        // With no game state, only the team column is drawn and no period or total columns follow.
        val gameState = game.gameState ?: return

        // Takes the larger of the state's period count and the league's standard count, so columns
        // for periods not yet played still appear. For example, a state reporting 3 periods in a
        // league with 9 yields nine columns, and periods with null points show empty cells.
        val numPeriods = Math.max(gameState.numberOfPeriods, game.league?.standardPeriods ?: 0)
        for (i in 0 until numPeriods) {
            // A blank heading falls back to the 1-based period number, so period index 0 is
            // labelled "1".
            val periodLabel = gameState.getHeadingForPeriod(i).takeIf { it.isNotBlank() }
                    ?: "${i + 1}"
            val awayPoints = gameState.getAwayPointsForPeriod(i)?.toString()
                    ?: ""
            val homePoints = gameState.getHomePointsForPeriod(i)?.toString()
                    ?: ""

            // Soccer puts home on the top row, matching topTeam. All other sports put away on top.
            val topPoints = if (game.isSoccer) homePoints else awayPoints
            val botPoints = if (!game.isSoccer) homePoints else awayPoints
            Column(periodLabel, topPoints, botPoints)
        }
        // The runs/total header is styled separately because Header has no combined styling
        // constructor. Its cells use the Number constructor of Cells.
        Header(if (game.isBaseball) R.string.runs_acronym_lbl else R.string.total_acronmym_lbl)
                .color(R.color.text_black)
                .typeface(mediumTypeface)

        val topTotal = if (game.isSoccer) gameState.homeTotalPoints else gameState.awayTotalPoints
        val botTotal = if (game.isSoccer) gameState.awayTotalPoints else gameState.homeTotalPoints
        Cells(topTotal, botTotal)
                .typeface(mediumTypeface)
                .color(R.color.black)

        // The hits and errors columns place away on top and home on bottom without swapping. This
        // matches topTeam and botTeam because this branch requires baseball.
        if (game.isBaseball && gameState is GameStateBaseball) {
            Header(R.string.hits_acronym_lbl)
                    .typeface(Typeface.DEFAULT_BOLD)
            Cells(gameState.getAwayHitCount(), gameState.getHomeHitCount())
                    .typeface(Typeface.DEFAULT_BOLD)
            Header(R.string.errors_acronym_lbl)
                    .typeface(Typeface.DEFAULT_BOLD)
            Cells(gameState.getAwayErrorCount(), gameState.getHomeErrorCount())
                    .typeface(Typeface.DEFAULT_BOLD)
        }
    }

    /**
     * Lines1H maps to H1, Lines2H to H2, Lines1P to P1, and every other type, including ScoreLines
     * and LinesFull, to Full. ScoreLines draws the score table first and then appends line columns
     * after it.
     */
    private fun buildLineTable(type: TableType, shortLabels: Boolean = false) {
        val scope = when (type) {
            TableType.Lines1H -> LineScope.H1
            TableType.Lines2H -> LineScope.H2
            TableType.Lines1P -> LineScope.P1
            else -> LineScope.Full
        }

        // The non-score branch builds the equivalent of a TeamColumn by hand, using the scope
        // label (for example "GAME" or "1H") as the header.
        if (type == TableType.ScoreLines) {
            buildScoreTable(true)
        } else {
            Header(lineScopeLabel(scope), true)
            val drawLabel = if (game.isSoccer) context.getString(R.string.draw_lbl).uppercase(Locale.getDefault()) else null
            Cells(topTeam, botTeam, drawLabel)
        }

        // For soccer, the draw cell gets drawOdds, or an empty string when no moneyline exists, so
        // the draw row keeps one cell per column. Other sports pass null and add no draw cell.
        if (!game.isFootball && !game.isBasketball) {
            val moneyLine = game.getLineForScope(scope, LineType.MoneyLine)
            Column(
                    lineTypeLabel(LineType.MoneyLine, shortLabels),
                    oddsForTop(moneyLine), oddsForBottom(moneyLine),
                    if (game.isSoccer) (if (moneyLine == null) "" else moneyLine.drawOdds) else null)
        }

        // The spread column is skipped for ScoreLines and for fighting, which has no spread.
        if (type != TableType.ScoreLines && !game.isFighting) {
            val spread = game.getLineForScope(scope, LineType.Spread)
            Column(
                    lineTypeLabel(LineType.Spread, shortLabels),
                    spreadForTop(spread), spreadForBottom(spread))
        }

        val overUnderLabel = if (shortLabels) R.string.ou_lbl else R.string.overunder_lbl
        val overUnder = game.getLineForScope(scope, LineType.OverUnder)
        // Fighting shows over odds and under odds on the two rows. Other sports show one total in
        // the top row and leave the bottom row blank. displaySpread chooses the total with or
        // without the line. A missing line still produces an empty column, so column counts stay
        // stable.
        if (overUnder != null) {
            if (game.isFighting) {
                Column(overUnderLabel, overUnder.overOddsWithLine, overUnder.underOddsWithLine)
            } else {
                Column(overUnderLabel,
                        if (game.displaySpread) overUnder.totalDisplay else overUnder.totalDisplayWithLine,
                        ""
                )
            }
        } else {
            Column(overUnderLabel, "", "")
        }

        if (game.isFootball || game.isBasketball) {
            val moneyLine = game.getLineForScope(scope, LineType.MoneyLine)
            Column(
                    lineTypeLabel(LineType.MoneyLine, shortLabels),
                    oddsForTop(moneyLine), oddsForBottom(moneyLine))
        }
    }

    /**
     * These four helpers follow the same top/bottom rule as the teams: home on top for soccer,
     * away on top otherwise. A null line, or a null value from it, becomes an empty string.
     */
    private fun oddsForTop(line: Line?): String {
        return (if (game.isSoccer) line?.homeOdds else line?.awayOdds) ?: ""
    }

    private fun oddsForBottom(line: Line?): String {
        return (if (game.isSoccer) line?.awayOdds else line?.homeOdds) ?: ""
    }

    /**
     * game.displaySpread is passed through to the Line accessors, which decide how the spread is
     * formatted.
     */
    private fun spreadForTop(line: Line?): String {
        return (if (game.isSoccer)
            line?.getHomeSpread(game.displaySpread)
        else
            line?.getAwaySpread(game.displaySpread)) ?: ""
    }

    private fun spreadForBottom(line: Line?): String {
        return (if (game.isSoccer)
            line?.getAwaySpread(game.displaySpread)
        else
            line?.getHomeSpread(game.displaySpread)) ?: ""
    }

    /**
     * Every column here takes top and bottom values from topTeam and botTeam, so the soccer row
     * swap is already applied.
     */
    private fun buildRecordsTable() {
        TeamColumn(context.getString(R.string.record_lbl).uppercase(Locale.getDefault()), topTeam, botTeam)
        // The overall record header reads W-D-L with hyphens for soccer and W/L with a slash for
        // other sports.
        Column((if (game.isSoccer) context.getString(R.string.win_acronym_lbl) + "-" + context.getString(R.string.draw_acronym_lbl) + "-" + context.getString(R.string.loss_acronym_lbl) else context.getString(R.string.win_acronym_lbl) + "/" + context.getString(R.string.loss_acronym_lbl)),
                topTeam.record, botTeam.record)
        Column(R.string.home_lbl, topTeam.homeRecord, botTeam.homeRecord)
        Column(R.string.away_lbl, topTeam.awayRecord, botTeam.awayRecord)
        // The recent-form window is 6 games for soccer, 5 for football and 10 for every other
        // sport. The header appends the count to the last_acronym string.
        if (game.isSoccer) {
            Column(context.getString(R.string.last_acronym_lbl) + "6", topTeam.last6Record, botTeam.last6Record)
        } else if (game.isFootball) {
            Column(context.getString(R.string.last_acronym_lbl) + "5", topTeam.last5Record, botTeam.last5Record)
        } else {
            Column(context.getString(R.string.last_acronym_lbl) + "10", topTeam.last10Record, botTeam.last10Record)
        }
    }

    /**
     * Soccer columns read per-team values from getNetStars by string key. Other sports reuse the
     * record, against-the-spread and over/under record fields.
     */
    private fun buildVegasTable() {
        TeamColumn(context.getString(R.string.vegas_lbl).uppercase(Locale.getDefault()), topTeam, botTeam)
        if (game.isSoccer) {
            Column(R.string.win_lbl, topTeam.getNetStars("full-money_line"), botTeam.getNetStars("full-money_line"))
            Column(R.string.draw_lbl, topTeam.getNetStars("full-draw"), botTeam.getNetStars("full-draw"))
            Column(R.string.handicap_lbl, topTeam.getNetStars("full-point_spread"), botTeam.getNetStars("full-point_spread"))
            Column(R.string.over_lbl, topTeam.getNetStars("full-over"), botTeam.getNetStars("full-over"))
        } else {
            Column(lineTypeLabel(LineType.MoneyLine), topTeam.record, botTeam.record)
            Column(lineTypeLabel(LineType.Spread), topTeam.atsRecord, botTeam.atsRecord)
            Column(R.string.overunder_lbl, topTeam.OURecord, botTeam.OURecord)
        }
    }

    /**
     * Stats are placed away on top and home on bottom, which matches topTeam and botTeam whenever
     * the game is not soccer. A missing state or missing stat shows "-".
     */
    private fun buildFightStatsTable() {
        TeamColumn(R.string.fighter_lbl, topTeam, botTeam)
        // Null when the game carries no fighting state
        val gameState = game.gameState as? GameStateFighting
        val awayStats = gameState?.awayStats
        val homeStats = gameState?.homeStats
        // The headers in this method and in buildProfilesTable are literal English strings rather
        // than resources.
        Column("TDs", awayStats?.takedowns?.toString() ?: "-", homeStats?.takedowns?.toString() ?: "-")
        Column("Strikes", awayStats?.totalStrikes?.toString() ?: "-", homeStats?.totalStrikes?.toString() ?: "-")
        Column("Sub Atts", awayStats?.submissionAttempts?.toString() ?: "-", homeStats?.submissionAttempts?.toString() ?: "-")
    }

    /**
     * Profile values come straight from away and home team attributes, with "-" when attributes or
     * a field are absent.
     */
    private fun buildProfilesTable() {
        TeamColumn(R.string.fighter_lbl, topTeam, botTeam)
        Column("Height", game.awayTeam.teamAttributes?.height ?: "-", game.homeTeam.teamAttributes?.height ?: "-")
        Column("Weight", game.awayTeam.teamAttributes?.weight ?: "-", game.homeTeam.teamAttributes?.weight ?: "-")
        Column("Reach", game.awayTeam.teamAttributes?.reach ?: "-", game.homeTeam.teamAttributes?.reach ?: "-")
    }

    /**
     * Hockey reuses the line table with short labels. Fighting compares current and opening
     * moneyline odds. Other sports get one OddsColumn per scope, followed by a full-game moneyline
     * column.
     */
    private fun buildOddsTable() {
        if (game.isHockey) {
            buildLineTable(TableType.LinesFull, true)
        } else if (game.isFighting) {
            TeamColumn(context.getString(R.string.fighter_lbl).uppercase(Locale.getDefault()), topTeam, botTeam)
            val opp = game.getOpeningLineForScope(LineScope.Full, LineType.MoneyLine)
            val cur = game.getLineForScope(LineScope.Full, LineType.MoneyLine)
            Column("Current", cur?.awayOdds ?: "-", cur?.homeOdds ?: "-")
            Column("Opening", opp?.awayOdds ?: "-", opp?.homeOdds ?: "-")
        } else {
            TeamColumn(context.getString(R.string.odds_lbl).uppercase(Locale.getDefault()), topTeam, botTeam)
            OddsColumn(R.string.game_acronym_lbl, LineScope.Full)
            OddsColumn(lineScopeLabel(LineScope.H1), LineScope.H1)
            if (!game.isBaseball) {
                // `&&` binds tighter than `||`, so this is true for every football game and for
                // basketball only when leagueId equals League.NBA_ID. Other basketball leagues
                // fall to the H2 column.
                if (game.isFootball || game.isBasketball && game.leagueId == League.NBA_ID) {
                    OddsColumn(lineScopeLabel(LineScope.P1), LineScope.P1)
                } else {
                    OddsColumn(lineScopeLabel(LineScope.H2), LineScope.H2)
                }
            }

            // Baseball reaches here with only the GAME and F5 odds columns before this moneyline
            // column.
            val fullMl = game.getLineForScope(LineScope.Full, LineType.MoneyLine)
            if (fullMl != null) {
                Column(R.string.ml_lbl, if (game.isSoccer) fullMl.homeOdds else fullMl.awayOdds,
                        if (game.isSoccer) fullMl.awayOdds else fullMl.homeOdds)
            } else {
                Column(R.string.ml_lbl, "", "")
            }
        }
    }

    /**
     * Transposed layout: the first column labels the rows as final and first half, and each later
     * column is an outcome whose top cell comes from the Full line and bottom cell from the H1
     * line. For Goals the false variant goes under the over header and the true variant under the
     * under header. For team columns, true goes to the top team and false to the bottom team. The
     * draw row is hidden at the end because draw appears as its own column for ToWin.
     */
    private fun buildSoccerLineTable(type: TableType) {
        // The empty header and first=true give this label column the team-name styling.
        Column("", context.getString(R.string.final_lbl), context.getString(R.string._1sthalf_lbl), null, true)

        val lineType = when (type) {
            TableType.ToWin -> LineType.MoneyLine
            TableType.Goals -> LineType.OverUnder
            else -> LineType.Spread
        }
        val full = game.getLineForScope(LineScope.Full, lineType)
        val h1 = game.getLineForScope(LineScope.H1, lineType)
        if (type == TableType.Goals) {
            Column(R.string.over_upper_lbl, full?.getOddsForType(false) ?: "", h1?.getOddsForType(false) ?: "")
            Column(R.string.under_upper_lbl, full?.getOddsForType(true) ?: "", h1?.getOddsForType(true) ?: "")
        } else {
            Column(topTeam.shortName, full?.getOddsForType(true) ?: "", h1?.getOddsForType(true) ?: "")
            if (type == TableType.ToWin) {
                Column(context.getString(R.string.draw_lbl).uppercase(Locale.getDefault()), full?.drawOdds ?: "", h1?.drawOdds ?: "")
            }
            Column(botTeam.shortName, full?.getOddsForType(false) ?: "", h1?.getOddsForType(false) ?: "")
        }
        (findViewById<TableRow>(R.id.drawRow))!!.visibility = View.GONE
    }

    /**
     * Builds the score table without a draw cell. For hockey and baseball it then adds one column
     * whose top cell is the full-game total and whose bottom cell is the home moneyline odds.
     * Other sports get total/handicap columns per scope, and the baseball check inside that branch
     * is always true there.
     */
    private fun buildScoreOddsTable() {
        buildScoreTable()
        if (game.isHockey || game.isBaseball) {
            val fullOu = game.getLineForScope(LineScope.Full, LineType.OverUnder)
            Column(R.string.odds_lbl, fullOu?.totalDisplay ?: "",
                    game.getLineForScope(LineScope.Full, LineType.MoneyLine)?.homeOdds ?: "")
        } else {
            OddsColumn(R.string.game_acronym_lbl, LineScope.Full)
            OddsColumn(lineScopeLabel(LineScope.H1), LineScope.H1)
            if (!game.isBaseball) {
                OddsColumn(lineScopeLabel(LineScope.H2), LineScope.H2)
            }
        }
    }

    /**
     * Creating a Header immediately appends one TextView to headerRow. The chain methods only
     * restyle that view afterwards.
     */
    inner class Header(text: CharSequence? = null, res: Int? = null, first: Boolean = false) {
        private val view: AppCompatTextView = AppCompatTextView(context).apply {
            // If both res and text are given, text wins because it is set last.
            if (res != null) setText(res)
            if (text != null) setText(text)
            this.textSize = 13f
            this.setTextColor(ContextCompat.getColor(context, R.color.game_cell_table_item))
            // Non-first headers are centred. The first header keeps the default gravity so it
            // lines up with left-aligned team names.
            if (!first) gravity = Gravity.CENTER
        }

        init {
            findViewById<TableRow>(R.id.headerRow)!!.addView(view)
        }

        /**
         * Lets callers pass either a string or a string resource id, with the first flag, without
         * naming arguments.
         */
        constructor(text: CharSequence, first: Boolean = false) : this(text, null, first)
        constructor(res: Int, first: Boolean = false) : this(null, res, first)

        fun first(): Header {
            view.gravity = Gravity.CENTER
            return this
        }

        fun res(res: Int): Header {
            view.setText(res)
            return this
        }

        fun color(res: Int): Header {
            view.setTextColor(ContextCompat.getColor(context, res))
            return this
        }

        fun size(size: Float): Header {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
            return this
        }

        fun typeface(typeface: Typeface): Header {
            view.typeface = typeface
            return this
        }
    }

    /**
     * Creating Cells appends one view to topRow and one to bottomRow, plus one to drawRow only
     * when drawText is non-null. first is a property because initView reads it for both rows.
     */
    inner class Cells(topText: CharSequence, bottomText: CharSequence, drawText: CharSequence? = null, val first: Boolean = false, topRank: Int? = 0, bottomRank: Int? = 0) {
        private val topView = AppCompatTextView(context).apply {
            text = topText
        }
        private val bottomView = AppCompatTextView(context).apply {
            text = bottomText
        }
        private var drawView: AppCompatTextView? = null

        /**
         * Numbers are converted with toString. A null draw value stays null, so no draw cell is
         * added.
         */
        constructor(topValue: Number, bottomValue: Number, drawValue: Number? = null) : this(topValue.toString(), bottomValue.toString(), drawValue?.toString())
        /**
         * The team form marks the cells as first and passes the team ranks so initView can append
         * them for soccer.
         */
        constructor(topTeam: Team, bottomTeam: Team, drawText: CharSequence? = null) : this(topTeam.detailsTableName, bottomTeam.detailsTableName, drawText, true, topTeam.rank, bottomTeam.rank)

        /**
         * initView overwrites the text set in the apply blocks above, so the span with the rank is
         * what ends up displayed.
         */
        init {
            initView(topView, topText, topRank)
            initView(bottomView, bottomText, bottomRank)
            findViewById<TableRow>(R.id.topRow)!!.addView(topView)
            findViewById<TableRow>(R.id.bottomRow)!!.addView(bottomView)

            if (drawText != null) {
                drawView = AppCompatTextView(context).apply {
                    text = drawText
                }
                initView(drawView!!, drawText)
                (findViewById<TableRow>(R.id.drawRow))!!.addView(drawView)
            }
        }

        private fun initView(view: TextView, text: CharSequence, rank: Int? = null) {
            // Only soccer teams with a positive rank get it appended. For example, "Leeds" with
            // rank 4 becomes "Leeds 4", and the size and font extension spans start at index 6,
            // which is text.length + 1, where the rank begins. A null rank counts as 0 and is not
            // shown.
            if (game.isSoccer && (rank ?: 0) > 0) {
                val sstr = SpannableString("$text $rank")
                sstr.spanSize(0.8f, text.length + 1)
                sstr.spanFont("sans-serif", text.length + 1)
                view.text = sstr
            } else {
                view.text = text
            }
            // First cells are team names: dark colour, medium typeface, 15sp, default gravity.
            // Other cells are centred at 14sp in the lighter table colour.
            if (first) {
                view.setTextColor(ContextCompat.getColor(context, R.color.game_cell_table_item_black))
                view.typeface = mediumTypeface
                view.textSize = 15f
            } else {
                view.setTextColor(ContextCompat.getColor(context, R.color.game_cell_table_item))
                view.gravity = Gravity.CENTER
                view.textSize = 14f
            }
        }

        /**
         * Applies the colour to all three cells; drawView is skipped when no draw cell was
         * created.
         */
        fun color(res: Int): Cells {
            val color = ContextCompat.getColor(context, res)
            topView.setTextColor(color)
            bottomView.setTextColor(color)
            drawView?.setTextColor(color)
            return this
        }

        fun size(size: Float): Cells {
            topView.textSize = size
            bottomView.textSize = size
            drawView?.textSize = size
            return this
        }

        fun typeface(typeface: Typeface): Cells {
            topView.typeface = typeface
            bottomView.typeface = typeface
            drawView?.typeface = typeface
            return this
        }
    }

    /**
     * One header plus one cell in each row, created together so the header and value rows keep the
     * same number of children.
     */
    inner class Column(header: CharSequence, top: CharSequence, bottom: CharSequence, draw: CharSequence? = null, first: Boolean = false) {

        constructor(headerRes: Int, top: CharSequence, bottom: CharSequence, draw: CharSequence? = null, first: Boolean = false)
                : this(context.getString(headerRes), top, bottom, draw, first)

        /**
         * The first flag goes to both Header and Cells, so a first column gets team-style cells as
         * well as left-aligned header text.
         */
        init {
            Header(header, first)
            Cells(top, bottom, draw, first)
            Timber.d("top: $top  bottom $bottom draw $draw")
        }
    }

    /**
     * Always marks the header as first and uses the Team constructor of Cells, which supplies
     * display names and ranks.
     */
    inner class TeamColumn(header: CharSequence, top: Team, bottom: Team, draw: CharSequence? = null) {

        constructor(headerRes: Int, top: Team, bottom: Team, draw: CharSequence? = null)
                : this(context.getString(headerRes), top, bottom, draw)

        init {
            Header(header, true)
            Cells(top, bottom, draw)
        }
    }

    inner class OddsColumn {
        
        constructor(headerRes: Int, scope: LineScope)
                : this(context.getString(headerRes), scope)

        /**
         * Soccer puts the home handicap on top and the full total on the bottom; other sports
         * reverse this. Missing lines become empty strings.
         */
        constructor(header: CharSequence, scope: LineScope) {
            val overUnder = game.getLineForScope(scope, LineType.OverUnder)
            val totalDisplay = overUnder?.totalDisplay ?: ""

            val spread = game.getLineForScope(scope, LineType.Spread)
            val handicapDisplay = spread?.getHomeSpread(true) ?: ""

            Column(header,
                    if (game.isSoccer) handicapDisplay else totalDisplay,
                    if (!game.isSoccer) handicapDisplay else totalDisplay)
        }
    }

    /**
     * Adds its header immediately. It then always adds cells, either percentages from the matching
     * consensus or "--%" placeholders, so the column is never left without value cells.
     */
    inner class ConsensusColumn {
        constructor(header: CharSequence, list: List<GameConsensus>, line: Line?) {
            Header(header, false)

            // Matches on line type. The first consensus with that type is used, so duplicates
            // after it are ignored. A null line leads straight to the placeholder branch.
            val consensus = (if (line != null) list.firstOrNull { it.type == line.type } else null)
            if (consensus != null) {
                // Must run before the star percentage fields are read, because those values are
                // shown directly below.
                consensus.calculateStarDisplayPercentages()

                // Over/under shows over with an up arrow on top and under with a down arrow on the
                // bottom. Other types show the away-or-over value on top and home-or-under below.
                if (line?.type == LineType.OverUnder) {
                    Cells("\u2191${consensus.awayOrOverStarPercentage}", "\u2193${consensus.homeOrUnderStarPercentage}")
                } else {
                    val draw = if (game.isSoccer && line?.type == LineType.MoneyLine)
                        formatConsensusPercent(consensus.drawStarPercentage)
                    else
                        null
                    Cells(consensus.awayOrOverStarPercentage,
                            consensus.homeOrUnderStarPercentage,
                            draw)
                }
            } else {
                // The placeholder draw cell is added for a soccer moneyline column so the draw row
                // stays aligned with the columns that have draw values.
                val draw = if (game.isSoccer && line?.type == LineType.MoneyLine) "--%" else null
                Cells("--%", "--%", draw)
            }
        }
    }
}
