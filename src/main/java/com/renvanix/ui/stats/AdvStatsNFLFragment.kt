/*
 * Shows a season-to-date table of advanced NFL stats for one tab, either line volatility or third
 * downs. It reads the delegate's stats and games and flattens them into a list of items: one
 * header, two rows per matchup, and one footer. A RecyclerView shows these items and keeps the
 * header pinned while scrolling. newInstance must set delegate and tab before the view is created.
 * onViewCreated wires the list and the link buttons, then marks the view loaded. The table is
 * built only when statsUpdated arrives after that, or when a link is clicked, which replaces items
 * and refreshes the adapter.
 */
package com.renvanix.ui.stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.Team
import com.renvanix.model.stats.AdvTeamStat
import com.renvanix.ui.global.BaseFragment
import kotlinx.android.synthetic.main.fragment_nfl_adv_stats.*
import kotlinx.android.synthetic.main.fragment_nfl_adv_stats.view.*

class AdvStatsNFLFragment: BaseFragment(), AdvStatsListener {
    interface Item

    // Implementing StickyHeader lets the StickyLayoutManager keep this row pinned at the top while
    // the list scrolls.
    inner class StatHeader(val cols: List<String>): Item, StickyHeader
    // highlighted is true when the user follows the game, and both rows of a matchup get the same
    // value.
    inner class StatRow(val cols: List<String>, val team: Team, val highlighted: Boolean): Item
    inner class StatFooter: Item

    // Set only by newInstance, so reading it on an instance built any other way throws
    // UninitializedPropertyAccessException.
    lateinit var delegate: AdvStatsDelegate
    // Stays false until onViewCreated finishes, so statsUpdated never touches views that are not
    // yet bound.
    private var viewLoaded = false
    lateinit var tab: AdvStatsNFLTab

    // The header handler and the adapter both read this list. Each update assigns a new list
    // instead of changing the old one.
    var items = listOf<Item>()

    override fun getLayoutResourceId(): Int = R.layout.fragment_nfl_adv_stats

    // Set by initializeVolatility or initializeThirdDowns and changed by link clicks. It decides
    // which stat list the update methods read.
    lateinit var statsLink: StatsTab

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The handler returns the current items on every call, so header lookup follows each
        // rebuilt list.
        requireView().list.layoutManager =
            StickyLayoutManager(context, object : StickyHeaderHandler {
                override fun getAdapterData(): List<*> {
                    return items
                }
            })
        requireView().list.adapter = ListAdapter()

        titleView.text = "${tab.title} (Season to Date)"

        when(tab) {
            AdvStatsNFLTab.Volatility -> initializeVolatility()
            AdvStatsNFLTab.ThirdDowns -> initializeThirdDowns()
        }

        // Set last, so a statsUpdated call that arrives during setup is ignored.
        viewLoaded = true
    }

    override fun statsUpdated() {
        if (viewLoaded) {
            updateTable()
        }
    }

    private fun updateTable() {
        when(tab) {
            AdvStatsNFLTab.Volatility -> updateVolatility()
            AdvStatsNFLTab.ThirdDowns -> updateThirdDowns()
        }
    }

    // Only the volatility tab has footer text. Every other tab passes null to the footer row.
    private fun getTextForTab(): String? = when(tab) {
        AdvStatsNFLTab.Volatility -> "Line volatility is the season to date average point deviation from the closing line."
        else -> null
    }

    private fun initializeVolatility() {
        statsLink = StatsTab.Spread

        statsLinksLayout.update(listOf(StatsTab.Spread, StatsTab.OverUnder), object : StatsLinksLayout.StatsLinkListener {
            override fun linkClicked(link: StatsTab) {
                statsLink = link
                updateVolatility()
            }
        })
    }

    private fun initializeThirdDowns() {
        statsLink = StatsTab.Offense

        statsLinksLayout.update(listOf(StatsTab.Offense, StatsTab.Defense), object : StatsLinksLayout.StatsLinkListener {
            override fun linkClicked(link: StatsTab) {
                statsLink = link
                updateThirdDowns()
            }
        })
    }

    // Pairs each stat entry whose team is the away team of a delegate game with the home team's
    // entry from the same list. For example, with stats for A and B and a game A at B, the result
    // is (game, (A, B)). If B had no entry, the game would be dropped.
    private fun getMatchupRows(teamStats: List<AdvTeamStat>) = arrayListOf<Pair<Game, Pair<AdvTeamStat, AdvTeamStat>>>().apply {
        for (i in teamStats.indices) {
            for (j in delegate.games.indices) {
                if (delegate.games[j].awayTeam.id == teamStats[i].teamId) {
                    val homeTeamStats = teamStats.firstOrNull { it.teamId == delegate.games[j].homeTeam.id }

                    if (homeTeamStats != null) {
                        add(Pair(delegate.games[j], Pair(teamStats[i], homeTeamStats)))
                    }
                }
            }
        }

        // Completed games first, then by start date, then by descending game id
        sortWith(Comparator { g1, g2 ->
            if (g1.first.isComplete && !g2.first.isComplete) {
                -1
            }
            else if (g2.first.isComplete && !g1.first.isComplete) {
                1
            }
            else {
                // On the same start date, the higher game id comes first. Game 12 sorts before
                // game 9.
                if (g1.first.startDate.isEqual(g2.first.startDate)) {
                    if (g1.first.id > g2.first.id) -1 else 1
                }
                else if (g1.first.startDate.isBefore(g2.first.startDate)) {
                    -1
                }
                else {
                    1
                }
            }
        })
    }

    private fun updateVolatility() {
        val teamStats =
            if (statsLink == StatsTab.Spread)
                delegate.stats?.spreadVolatility
            else
                delegate.stats?.ouVolatility
        if (teamStats != null) {
            // With no games, the method returns and the previous items stay on screen.
            if (delegate.games.isEmpty()) return

            items = arrayListOf<Item>().apply {
                add(
                    StatHeader(
                        listOf(
                            " ",
                            "Game",
                            "1H",
                            "2H"
                        )
                    )
                )

                for (g in getMatchupRows(teamStats)) {
                    val away = g.second.first
                    val home = g.second.second

                    val current = Session.user.followingGames.contains(g.first)

                    // The columns are team code, full game, first half and second half. A missing
                    // stat shows as "--".
                    add(StatRow(listOf(away.teamCode, away.statForPrefix("full") ?: "--", away.statForPrefix("1h")
                        ?: "--", away.statForPrefix("2h") ?: "--"), g.first.awayTeam, current))
                    add(StatRow(listOf(home.teamCode, home.statForPrefix("full") ?: "--", home.statForPrefix("1h")
                        ?: "--", home.statForPrefix("2h") ?: "--"), g.first.homeTeam, current))
                }

                add(StatFooter())
            }

            list.adapter?.notifyDataSetChanged()
        }
    }

    private fun updateThirdDowns() {
        val thirdDowns = if (statsLink == StatsTab.Offense)
            delegate.stats?.thirdDownOffense
        else
            delegate.stats?.thirdDownDefense
        if (thirdDowns != null) {
            if (delegate.games.isEmpty()) return

            items = arrayListOf<Item>().apply {
                add(
                    StatHeader(
                        listOf(
                            " ",
                            "RANK",
                            "CONV %",
                            "YDS TO GO"
                        )
                    )
                )

                // Offense ranks by descending conversion rate, defense by ascending
                val teams = thirdDowns.sortedBy {
                    // A team with no conv_rate sorts as if its rate were 0. Negating the rate
                    // turns the ascending sort into a descending one for offense.
                    val rate = it.statIntForPrefix("conv_rate") ?: 0
                    // For example, rates 40, 55 and none give offense keys -40, -55 and 0, so the
                    // order is 55, 40, none. Defense sorts none (as 0), 40, 55.
                    if (statsLink == StatsTab.Offense) -rate else rate
                }

                for (i in teams.indices) {
                    // The rank is the 1-based position after sorting, so tied rates still get
                    // distinct ranks in their stable sorted order. The value is written onto the
                    // AdvTeamStat objects taken from delegate.stats.
                    teams[i].rank = (i + 1).toString()
                }

                // Matchups are built from the ranked list, so each row's team carries the rank set
                // just above.
                val matchupRows = getMatchupRows(teams)
                for (g in matchupRows) {
                    val away = g.second.first
                    val home = g.second.second

                    val current = Session.user.followingGames.contains(g.first)

                    add(StatRow(listOf(away.teamCode, away.rank, "${away.statForPrefix("conv_rate") ?: "--"}%", away.statForPrefix("avg_yds") ?: "--"), g.first.awayTeam, current))
                    add(StatRow(listOf(home.teamCode, home.rank, "${home.statForPrefix("conv_rate") ?: "--"}%", home.statForPrefix("avg_yds") ?: "--"), g.first.homeTeam, current))
                }

                add(StatFooter())
            }

            list.adapter?.notifyDataSetChanged()
        }
    }

    inner class ListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * position - 1 is the row's index after the single header at position 0.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (items[position] as? StatRow)?.let {
                (holder.itemView as? AdvStatRow)?.update(it.cols, it.team, position - 1, it.highlighted)
            }
            (items[position] as? StatHeader)?.let {
                (holder.itemView as? AdvStatHeaderRow)?.update(it.cols)
            }
            if (items[position] is StatFooter) {
                (holder.itemView as? AdvStatFooterRow)?.update(getTextForTab())
            }
        }

        /**
         * These codes must match the layout choice in onCreateViewHolder: 1 is the header, 2 the
         * footer and 0 a data row.
         */
        override fun getItemViewType(position: Int): Int = when (items[position]) {
            is StatHeader -> 1
            is StatFooter -> 2
            else -> 0
        }

        /**
         * Binding relies on each layout's root view being AdvStatHeaderRow, AdvStatFooterRow or
         * AdvStatRow. The safe casts in onBindViewHolder skip binding if they are not.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object: RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(
                when(viewType) {
                    1 -> R.layout.view_adv_stat_header_row
                    2 -> R.layout.view_adv_stat_footer_row
                    else -> R.layout.view_adv_stat_row
                }, parent, false
            )) {}

        override fun getItemCount() = items.size
    }

    companion object {
        private const val TAG = "AdvStatsNFLFragment"

        /**
         * Sets the lateinit delegate and tab on a new instance. These must be set before
         * onViewCreated reads tab.
         */
        fun newInstance(tab: AdvStatsNFLTab, delegate: AdvStatsDelegate): AdvStatsNFLFragment {
            return AdvStatsNFLFragment().apply {
                this.delegate = delegate
                this.tab = tab
            }
        }
    }
}
