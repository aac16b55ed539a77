/*
 * Builds a standings table for one league tab by flattening conferences into a row-major list of
 * cells that a grid RecyclerView wraps into rows. newInstance or update supplies the league, tab
 * and conferences, and updateView rebuilds the cell list. Each section holds a header label, one
 * header per column, and then, for each team, a label cell followed by its values. Because rows
 * wrap purely by position, columns and columnValue must give the same count and order for a tab
 * and league. Conference-style layouts rank a whole conference and may rewrite confGamesBehind on
 * the conference's own team objects, while other tabs list each division separately.
 */
package com.renvanix.ui.league.standings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.addImageFor
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Conference
import com.renvanix.model.Division
import com.renvanix.model.League
import com.renvanix.model.Team
import com.renvanix.model.TeamStanding
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.league.LeagueTabActivity
import com.renvanix.util.Measure
import com.renvanix.util.Utils
import kotlinx.android.synthetic.main.fragment_standings_child.view.*
import kotlin.math.max
import kotlin.math.min

class StandingsChildFragment : BaseFragment() {

    companion object {
        /**
         * Logo edge size, 20 converted through Measure.densityInt, passed to addImageFor for each
         * team label.
         */
        private val LOGO_SIZE = Measure.densityInt(20)
        /**
         * Sets the lateinit league and tab before the fragment is shown, so they are ready by
         * onViewCreated. The conferences are copied into a new ArrayList so later changes to the
         * caller's list don't reach this fragment.
         */
        fun newInstance(tab: StandingTab,
                        league: League,
                        conferences: List<Conference>): StandingsChildFragment {
            val fragment = StandingsChildFragment()
            fragment.league = league
            fragment.tab = tab
            fragment.conferences = ArrayList(conferences)
            return fragment
        }
    }

    override fun getLayoutResourceId(): Int =
        R.layout.fragment_standings_child

    /**
     * Must be assigned, through newInstance, before any member that reads it runs, or lateinit
     * access throws.
     */
    private lateinit var league: League

    private lateinit var tab: StandingTab
    /**
     * Picks the whole-conference layout (one ranked list per conference) over per-division
     * sections. Conference, Stats and every soccer tab use it, and college leagues use it on every
     * tab except Division. For example, a college league on the AgainstSpread tab gets conference
     * sections.
     */
    private fun isConferenceLayout(): Boolean =
            tab == StandingTab.Conference ||
                    tab == StandingTab.Stats ||
                    league.isCollege() && tab != StandingTab.Division ||
                    league.isSoccer()
    /**
     * True only for non-college baseball, football and basketball leagues, and only then does
     * updateView recompute confGamesBehind in the conference layout.
     */
    private val calculateGamesBehind: Boolean
        get() =
            league.isCollege().not() &&
                    (league.isBaseball() || league.isFootball() || league.isBasketball())

    private var conferences: List<Conference> = emptyList()
    /**
     * Created in onViewCreated; updateView resets its span count and span lookup on every rebuild.
     */
    private lateinit var gridManager: GridLayoutManager

    /**
     * Flat, row-major cells read by the adapter; replaced as a whole by updateView.
     */
    private var items: List<Item> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A row is a name cell two spans wide plus one span per data column, hence columns.size +
        // 2.
        gridManager = GridLayoutManager(context, columns.size + 2)
        requireView().table.layoutManager = gridManager
        requireView().table.adapter = StandingsAdapter()
        requireView().table.addItemDecoration(BottomBorderDecoration())
        updateView()
    }

    /**
     * Must run after the view exists, because updateView calls requireView. The list is copied for
     * the same reason as in newInstance.
     */
    fun update(league: League, conferences: List<Conference>) {
        this.conferences = ArrayList(conferences)
        this.league = league
        updateView()
    }

    /**
     * The first matching branch wins, so a baseball league never reaches the hockey or college
     * checks. Tabs not listed, which are the fight ranking tabs, get a record and a movement
     * column.
     */
    private val columns: List<Col>
        get() {
            return when (tab) {
                StandingTab.Conference -> when {
                    league.isBaseball() -> listOf(Col.Record, Col.WinPct, Col.GamesBehind,
                            Col.PointsFor, Col.PointsAgainst)
                    league.isHockey() -> listOf(Col.GamesPlayed, Col.Record, Col.Points, Col.PointsFor)
                    league.isCollege() -> listOf(Col.Record, Col.WinPct, Col.ConferenceRecord)
                    league.isSoccer() -> listOf(Col.GamesPlayed, Col.Record, Col.GoalDiff, Col.Points)
                    else -> listOf(Col.Record, Col.WinPct, Col.GamesBehind, Col.ConferenceRecord)
                }
                StandingTab.Division -> when {
                    league.isHockey() -> listOf(Col.GamesPlayed, Col.Record, Col.Points, Col.PointsFor)
                    league.isCollege() -> listOf(Col.Record, Col.WinPct, Col.ConferenceRecord)
                    else -> listOf(Col.Record, Col.WinPct, Col.GamesBehind, Col.PointsFor,
                            Col.PointsAgainst)
                }
                StandingTab.Stats -> listOf(Col.Pace, Col.Offense, Col.Defense, Col.SRS, Col.PwR)
                StandingTab.AgainstSpread, StandingTab.OverUnder, StandingTab.StraitUp -> listOf(Col.Record, Col.Last, Col.Home, Col.Away)
                StandingTab.Home, StandingTab.Away -> listOf(Col.GamesPlayed, Col.Record, Col.GoalDiff, Col.Points)
                StandingTab.Form -> listOf(Col.Last, Col.LastHome, Col.LastAway, Col.Points)
                else -> listOf(Col.Record, Col.Movement)
            }
        }

    /**
     * Gives one team's cells in the order of columns. divisionFirstTeam is read only by the
     * Division tab's default branch. The Conference tab reads confGamesBehind, which updateView
     * may already have rewritten.
     */
    private fun columnValue(team: TeamStanding,
                            divisionFirstTeam: TeamStanding? = null): List<Any> {
        return when (tab) {
            StandingTab.Conference -> when {
                league.isBaseball() -> listOf(team.record, team.winningPercentage,
                        team.confGamesBehind, team.regularPointsForAvg, team.regularPointsAgainstAvg)
                league.isHockey() -> listOf(team.gamesPlayed, team.record, team.hockeyPoints,
                        team.regularPointsForAvgHockey)
                league.isCollege() -> listOf(team.record, team.winningPercentage,
                        team.conferenceRecord)
                league.isSoccer() -> listOf(team.gamesPlayed, team.record, team.goalDifferential,
                        team.pointsFor)
                else -> listOf(team.record, team.winningPercentage, team.confGamesBehind,
                        team.conferenceRecord)
            }
            StandingTab.Division -> when {
                league.isHockey() -> listOf(team.gamesPlayed, team.record, team.hockeyPoints,
                        team.regularPointsForAvgHockey)
                league.isCollege() -> listOf(team.record, team.winningPercentage,
                        team.conferenceRecord)
                else -> listOf(team.record, team.winningPercentage, team.gamesBehind(
                        divisionFirstTeam), team.regularPointsForAvg, team.regularPointsAgainstAvg)
            }
            StandingTab.Stats -> listOf(team.pace, team.offenseEff, team.defenseEff, team.srsDiff,
                    team.wprRating)
            StandingTab.AgainstSpread -> listOf(team.atsFullRecord, team.atsLast10Record,
                    team.atsHomeRecord, team.atsAwayRecord)
            StandingTab.OverUnder -> return listOf(team.ouFullRecord, team.ouLast10Record,
                    team.ouHomeRecord, team.ouAwayRecord)
            // The Last column holds the last 5 record for football and the last 10 record for
            // everything else.
            StandingTab.StraitUp -> if (league.isFootball()) {
                listOf(team.record, team.last5Record, team.homeRecord, team.awayRecord)
            } else {
                listOf(team.record, team.last10Record, team.homeRecord, team.awayRecord)
            }
            StandingTab.Home -> listOf(team.homeGamesPlayed, team.homeRecord,
                    team.homeGoalDifferential, team.homePointsFor)
            StandingTab.Away -> listOf(team.awayGamesPlayed, team.awayRecord,
                    team.awayGoalDifferential, team.awayPointsFor)
            StandingTab.Form -> listOf(team.last6Record, team.last3RecordHome, team.last3RecordAway,
                    team.last6PointsFor)
            StandingTab.PoundForPound -> listOf(team.poundForPound.fightRecord,
                    team.poundForPound.movementDisplay)
            StandingTab.HeavyWeight -> listOf(team.heavyWeight.fightRecord,
                    team.heavyWeight.movementDisplay)
            StandingTab.LightWeight -> listOf(team.lightWeight.fightRecord,
                    team.lightWeight.movementDisplay)
            StandingTab.FeatherWeight -> listOf(team.featherWeight.fightRecord,
                    team.featherWeight.movementDisplay)
        }
    }

    /**
     * Rebuilds items from the current league, tab and conferences and then notifies the adapter;
     * with no conferences the table is shown empty.
     */
    private fun updateView() {
        if (conferences.isEmpty()) {
            items = listOf()
            requireView().table?.adapter?.notifyDataSetChanged()
            return
        }

        // Recomputed because update may switch to a league with a different column count.
        gridManager.spanCount = columns.size + 2
        // The first cell of every row (team name or section label) takes two spans
        gridManager.spanSizeLookup = object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            // Every row, the section header row included, has columns.size + 1 cells, so each row
            // starts at a multiple of that. With 4 columns the span count is 6, and positions 0, 5
            // and 10 get 2 spans while the rest get 1.
            override fun getSpanSize(position: Int): Int {
                return if (position % (columns.size + 1) == 0 ||
                        position % (columns.size + 1) == 0) {
                    2
                } else {
                    1
                }
            }
        }

        val list = ArrayList<Item>()
        // Built once and reused as the header row of every section.
        val headers = columns.map { Item(it.label(tab, league), ItemType.Header) }

        for (conference in conferences) {
            if (isConferenceLayout()) {
                // Comparators negate values to sort in descending order, and ties fall through to
                // the next key and finally to the name, A to Z. A win percentage that doesn't
                // parse counts as 0.
                val teams = when {
                    league.isBasketball() && tab == StandingTab.Stats ->
                        conference.teams.sortedBy { -(it.srsDiff.toFloatOrNull() ?: 0f) }
                    // Most home games first, then better results against teams with winning
                    // records, then more home points for.
                    league.isSoccer() && tab == StandingTab.Home ->
                        conference.teams.sortedWith(
                                compareBy({ -it.homeGamesPlayed },
                                        { -it.homeVsTeamsWithWinRecord.winPercentage },
                                        { -it.homePointsFor },
                                        { it.name }))
                    league.isSoccer() && tab == StandingTab.Away ->
                        conference.teams.sortedWith(
                                compareBy({ -it.awayGamesPlayed },
                                        { -it.awayVsTeamsWithWinRecord.winPercentage },
                                        { -it.awayPointsFor },
                                        { it.name }))
                    league.isSoccer() && tab == StandingTab.Form ->
                        conference.teams.sortedWith(
                                compareBy({ -it.last5Points },
                                        { -it.last5VsTeamsWithWinRecord.winPercentage },
                                        { -it.last5Wins },
                                        { it.name }))
                    // Ranked teams use the key -(1000 - rank), so rank 1 gives -999 and rank 25
                    // gives -975, which puts rank 1 first. Unranked teams (0 or below) use
                    // -ranking, which is not negative, so they follow every ranked team.
                    league.isCollege() && conference.isPoll ->
                        conference.teams.sortedWith(
                                compareBy({ -(if (it.pollRanking > 0) 1_000 - it.pollRanking else it.pollRanking) },
                                        { it.name }))
                    else ->
                        conference.teams.sortedWith(
                                compareBy({ -(it.winningPercentage.toFloatOrNull() ?: 0f) },
                                        { -it.overallWinningPercentage },
                                        { it.name }))
                }.toMutableList()
                // Team that games behind is measured from; the top team unless the baseball or
                // football branch replaces it.
                var teamFirstItem = teams.firstOrNull()
                if (calculateGamesBehind) {
                    // Division leaders go first; games behind is counted from the last playoff spot
                    if (league.isBaseball() || league.isFootball()) {
                        // Each division's leader, picked with the same ordering as the default
                        // sort.
                        val firstTeamsInDivisions = mutableListOf<TeamStanding>()
                        for (division in conference.divisions) {
                            division.teams.sortedWith(
                                    compareBy({ -(it.winningPercentage.toFloatOrNull() ?: 0f) },
                                            { -it.overallWinningPercentage },
                                            { it.name }))
                                    .firstOrNull()
                                    ?.let {
                                        firstTeamsInDivisions.add(it)
                                    }
                        }
                        // Leaders move to the top, ordered among themselves by win percentage, and
                        // the other teams keep their sorted order below them.
                        teams.removeAll(firstTeamsInDivisions)
                        teams.addAll(0, firstTeamsInDivisions.sortedWith(
                                compareBy({ -(it.winningPercentage.toFloatOrNull() ?: 0f) },
                                        { -it.overallWinningPercentage })))
                        // Inside the playoff rows, a division leader's games behind becomes empty
                        // text and every other playoff team's becomes "-".
                        for (index in 0 until league.getPlayoffRows()) {
                            if (index < teams.size) {
                                teams[index].confGamesBehind = when (firstTeamsInDivisions.contains(teams[index]))  {
                                    true -> ""
                                    else -> "-"
                                }
                            }
                        }
                        // The last playoff row becomes the reference, with its index clamped into
                        // the list. With 6 playoff rows and 16 teams the index is 5, with 6 rows
                        // and 4 teams it is 3, and with 0 rows it is 0.
                        teamFirstItem = teams[min(max(league.getPlayoffRows() - 1, 0),teams.size - 1)]
                    }

                    // Teams below the reference get a games-behind value. A positive
                    // wildcardGamesBehind is shown as formatted by decimalOptional; otherwise the
                    // value is computed against the reference, using the conference variant for
                    // college leagues.
                    for (index in teams.indexOf(teamFirstItem) + 1 until teams.size) {
                        teams[index].confGamesBehind = when (teams[index].wildcardGamesBehind > 0) {
                            true -> {
                                teams[index].wildcardGamesBehind.decimalOptional
                            }
                            else -> {
                                if (league.isCollege()) {
                                    teams[index].conferenceGamesBehind(teamFirstItem)
                                } else {
                                    teams[index].gamesBehind(teamFirstItem)
                                }
                            }
                        }
                    }
                }
                list.add(Item(conference.nameModified, ItemType.HeaderLabel))
                list.addAll(headers)
                teams.forEachIndexed { index, team ->
                    var rank = when {
                        league.isCollege() && team.pollRanking > 0 -> team.pollRanking
                        league.isSoccer() && league.isNonPlayoffSoccerLeague() ->
                            if (team.conferenceRanking > 0) team.conferenceRanking else index + 1
                        tab == StandingTab.Conference && index < league.getPlayoffRows() -> index + 1
                        else -> 0
                    }
                    // A college team with poll rank 12 on the Conference tab is highlighted even
                    // below the playoff rows, as long as the league has any playoff rows.
                    val playoff = rank > 0 && tab == StandingTab.Conference &&
                            league.getPlayoffRows() > 0
                    list.add(TeamItem(team, rank, playoff))
                    // Value cells share the label's playoff flag, so the whole row is highlighted
                    // together.
                    list.addAll(columnValue(team, teamFirstItem).map {
                        Item(it.toString(), ItemType.Value, playoff)
                    })
                }
            } else {
                for (division in conference.divisions) {
                    list.add(
                            Item(
                                    when {
                                        // College division titles include the conference, as in
                                        // "<conference> <division>".
                                        league.isCollege() ->
                                            "${conference.nameModified} ${division.nameModified}"
                                        else -> division.nameModified
                                    },
                                    ItemType.HeaderLabel))
                    list.addAll(headers)
                    val teams = when (tab) {
                        // Fight tabs list only fighters ranked in that class (rank above 0), in
                        // rank order.
                        StandingTab.FeatherWeight -> division.teams
                                .filter { it.featherWeight.rank > 0 }
                                .sortedBy { it.featherWeight.rank }
                        StandingTab.HeavyWeight -> division.teams
                                .filter { it.heavyWeight.rank > 0 }
                                .sortedBy { it.heavyWeight.rank }
                        StandingTab.LightWeight -> division.teams
                                .filter { it.lightWeight.rank > 0 }
                                .sortedBy { it.lightWeight.rank }
                        StandingTab.PoundForPound -> division.teams
                                .filter { it.poundForPound.rank > 0 }
                                .sortedBy { it.poundForPound.rank }
                        else -> division.teams.sortedWith(compareBy({ -(it.winningPercentage.toFloatOrNull() ?: 0f) },
                                { -it.overallWinningPercentage }, { it.name }))
                    }
                    // Division leader; the Division tab measures games behind from this team.
                    val teamFirstItem = teams.firstOrNull()
                    teams.forEach {
                        // Only fight tabs show a rank prefix here, and no row in this layout is
                        // highlighted.
                        val rank = when (tab) {
                            StandingTab.FeatherWeight -> it.featherWeight.rank
                            StandingTab.HeavyWeight -> it.heavyWeight.rank
                            StandingTab.LightWeight -> it.lightWeight.rank
                            StandingTab.PoundForPound -> it.poundForPound.rank
                            else -> 0
                        }
                        list.add(TeamItem(it, rank))
                        list.addAll(columnValue(it, teamFirstItem).map { Item(it.toString()) })
                    }
                }
            }
        }
        // The adapter sees the new list only once it is complete.
        items = list

        requireView().table?.adapter?.notifyDataSetChanged()
    }

    /**
     * One grid cell: its text, the type that selects its layout, and whether it gets the playoff
     * highlight.
     */
    open class Item(val str: String, val type: ItemType = ItemType.Value,
                    val playoff: Boolean = false)

    /**
     * A positive rank prefixes the name, so rank 3 gives "3. " followed by displayName.
     */
    inner class TeamItem(val team: Team, rank: Int = 0, playoff: Boolean = false)
        : Item(if (rank > 0) { "$rank. ${team.displayName}" } else team.displayName, ItemType.Label, playoff)

    private val Division.nameModified: String get() = this.name.nameModified
    /**
     * College uses the short name. World Cup lowercases the short name's last character into a
     * resource name, so a short name ending in "B" looks up div_groupb_lbl. Other leagues shorten
     * the full name.
     */
    private val Conference.nameModified: String get() = when {
        league.isCollege() -> this.shortName
        league.isWorldCup() -> {
            val index = this.shortName.length -1
            getString(Utils.getStringResourceId(
              "div_group${this.shortName.substring(index).lowercase()}_lbl"
            ))
        }
        else -> this.name.nameModified
    }

    /**
     * Only the first matching rule applies; for example "Western Conference" becomes "Western" and
     * "National League West" becomes "NL West".
     */
    private val String.nameModified: String
        get() = when {
            startsWith("NBA ") -> substring(4)
            startsWith("National League") -> replace("National League", "NL")
            startsWith("American League") -> replace("American League", "AL")
            startsWith("American Football") -> replace("American Football", "AFC")
            startsWith("National Football") -> replace("National Football", "NFC")
            endsWith(" Conference") -> substring(0, length - " Conference".length)
            else -> this
        }

    /**
     * getItemViewType returns the ordinal and onCreateViewHolder maps it back through values(), so
     * the two stay in step if constants are reordered.
     */
    enum class ItemType {
        Value, Label, Header, HeaderLabel
    }

    inner class StandingsAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            val type = ItemType.values()[viewType]
            val resId = when (type) {
                StandingsChildFragment.ItemType.Label -> R.layout.view_standing_label
                StandingsChildFragment.ItemType.HeaderLabel -> R.layout.view_standing_header_label
                StandingsChildFragment.ItemType.Header -> R.layout.view_standing_header
                StandingsChildFragment.ItemType.Value -> R.layout.view_standing_value
            }
            return StandingsViewHolder(
                    LayoutInflater.from(context).inflate(resId, parent, false))
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            // Every standing layout's root view must be a TextView for this cast.
            val view = holder.itemView as TextView
            val item = items[position]
            view.text = item.str
            (item as? TeamItem)?.let {
                // Clearing the drawables matters because a recycled view may still show another
                // team's logo.
                it.team.logoUrl?.let { url ->
                    view.addImageFor(url, LOGO_SIZE)
                } ?: run {
                    view.setCompoundDrawables(null, null, null, null)
                }
                // Replaced on each bind so a recycled view opens the team it now shows.
                view.setDoubleClickListener(StandingsClickListener(it, view))
            }
            // Header cells keep their layout's background; value and label cells are reset on
            // every bind so a recycled view doesn't keep a stale highlight.
            if (item.type == ItemType.Value || item.type == ItemType.Label) {
                view.setBackgroundResource(
                        if (item.playoff) {
                            R.color.light_blue_highlight
                        } else {
                            R.color.white
                        }
                )
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].type.ordinal
        }
    }

    inner class StandingsViewHolder(inflate: View)
        : androidx.recyclerview.widget.RecyclerView.ViewHolder(inflate)

    /**
     * Reads league when clicked, so the team opens with the league most recently passed to update.
     */
    inner class StandingsClickListener(private val team: TeamItem, private val view: View)
        : View.OnClickListener {
        override fun onClick(v: View) {
            val context = view.context
            // Opening a team works only when hosted in LeagueTabActivity; elsewhere the double
            // click does nothing.
            if (context is LeagueTabActivity) {
                context.openTeam(team.team, league)
            }
        }
    }
}
