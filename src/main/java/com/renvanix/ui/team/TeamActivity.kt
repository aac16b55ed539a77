/*
 * One screen per team, built from the Team and starting tab in the intent. The pager has a
 * schedule list and an injuries list, and the roster is added as footer rows under the injuries.
 * onCreate starts three independent fetches that can finish in any order: schedule and injuries
 * fill their adapters, and the roster is attached to the injuries ListView if that page exists, or
 * later when the page is created. Game rows call back through ToggleDetailsListener to open the
 * game or a live pool sheet.
 */
package com.renvanix.ui.team

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renvanix.R
import com.renvanix.analytics.Screen
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.TeamScheduleRequest
import com.renvanix.extensions.openBottomSheet
import com.renvanix.global.GameTab
import com.renvanix.global.TeamTab
import com.renvanix.model.Game
import com.renvanix.model.Injury
import com.renvanix.model.Player
import com.renvanix.model.Team
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.game.GameActivity
import com.renvanix.ui.game.OnsideTabLayout
import com.renvanix.ui.league.gamelist.GameListRowView
import com.renvanix.ui.livepool.LivePoolFragment
import com.renvanix.ui.player.PlayerActivity
import com.renvanix.util.Snack
import com.renvanix.viewmodel.BestBetViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A team's screen: its schedule (games as game-list rows) and its injury report, followed by the
 * roster. Opened with the team and the tab to show first.
 */
class TeamActivity : BaseToolbarActivity(), GameListRowView.ToggleDetailsListener {

    companion object {
        private const val TEAM = "team"
        private const val TAB = "tab"

        /**
         * The tab defaults to Schedule when the caller gives none.
         */
        fun open(team: Team, context: Context, tab: TeamTab = TeamTab.Schedule) {
            val intent = Intent(context, TeamActivity::class.java)
            // team and tab are stored as Serializable extras and read back with
            // getSerializableExtra in onCreate.
            intent.putExtra(TEAM, team)
            intent.putExtra(TAB, tab)

            context.startActivity(intent)
        }
    }

    override val contentResource: Int = R.layout.activity_team

    private lateinit var team: Team
    /**
     * Pager positions follow TeamTab declaration order.
     */
    private val tabs = TeamTab.values().toList()
    private lateinit var bestBetsModel: BestBetViewModel

    private var games = listOf<Game>()
    private var injuries = listOf<Injury>()
    private var roster = listOf<Player>()

    private val scheduleAdapter = ScheduleAdapter()
    private lateinit var injuryAdapter: InjuryAdapter
    /**
     * Points at the injuries page's ListView only while that page exists. destroyItem clears it so
     * the roster is not added to a detached list.
     */
    private var injuriesList: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restoring, it returns before team, bestBetsModel and injuryAdapter are set and
        // before any fetch starts.
        if (isAppRestoring()) return

        team = intent.getSerializableExtra(TEAM) as Team
        // A missing or wrongly typed extra falls back to Schedule.
        val tab = intent.getSerializableExtra(TAB) as? TeamTab ?: TeamTab.Schedule

        toolbar.title = team.name
        bestBetsModel = ViewModelProvider(this).get(BestBetViewModel::class.java)
        injuryAdapter = InjuryAdapter(this)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)!!
        viewPager.adapter = TabAdapter()
        findViewById<OnsideTabLayout>(R.id.tabLayout)!!.setupWithViewPager(viewPager)
        // max keeps the index at 0 or above if the tab is not found in tabs.
        viewPager.currentItem = Math.max(0, tabs.indexOf(tab))

        fetchSchedule()
        fetchInjuries()
        fetchRoster()
    }

    private fun fetchSchedule() {
        apiScope.launch {
            // A failed call or a null body both fall through to the error snackbar below.
            val response = ApiClient.teamSchedule(TeamScheduleRequest(team)).body()
            withContext(ApiScope.main) {
                if (response != null) {
                    // The list is replaced whole, and the adapter reads it by position.
                    games = response
                    scheduleAdapter.notifyDataSetChanged()
                } else {
                    Snack.showError("There was an issue getting this team's schedule.")
                }
            }
        }
    }

    private fun fetchInjuries() {
        apiScope.launch {
            val response = ApiClient.teamInjuries(team.id).body()
            withContext(ApiScope.main) {
                if (response != null) {
                    injuries = response
                    // Passed to injuryAdapter, which keeps its own copy of the list for display.
                    injuryAdapter.setItems(injuries)
                } else {
                    Snack.showError("There was an issue getting this team's injuries.")
                }
            }
        }
    }

    private fun fetchRoster() {
        apiScope.launch {
            val response = ApiClient.teamRoster(team.id).body()
            withContext(ApiScope.main) {
                if (response != null) {
                    roster = response
                    // If the injuries page is not created yet, instantiateItem adds the roster
                    // later from the stored roster list.
                    injuriesList?.let { addRoster(it) }
                } else {
                    Snack.showError("There was an issue getting this team's roster.")
                }
            }
        }
    }

    /**
     * The roster follows the injury report on the same page: a section label, then one row per
     * player; a tap opens the player's screen.
     */
    private fun addRoster(list: ListView) {
        // The footer count guard stops a second copy when both the page creation and the roster
        // fetch reach here for the same list. An empty roster adds nothing, not even the section
        // label.
        if (roster.isEmpty() || list.footerViewsCount > 0) return

        val inflater = LayoutInflater.from(this)
        val section = inflater.inflate(R.layout.view_list_section, list, false) as TextView
        section.setText(R.string.roster_lbl)
        // The label is added as not selectable, so tapping it does nothing.
        list.addFooterView(section, null, false)

        roster.forEach { player ->
            val row = inflater.inflate(R.layout.view_roster, list, false) as RosterView
            row.update(player)
            // Each row carries its Player as footer data, which getItemAtPosition returns in the
            // click listener. For example, with 3 injuries the label is at position 3 and the
            // first player at position 4.
            list.addFooterView(row, player, true)
        }
        // Injury rows return whatever the injury adapter holds; only footer data that is a Player
        // opens a screen.
        list.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            (parent.getItemAtPosition(position) as? Player)?.let {
                PlayerActivity.open(it.id, team.league, this)
            }
        }
    }

    /**
     * Opens the game on its Feed tab instead of expanding details in place.
     */
    override fun toggleDetails(game: Game) {
        GameActivity.open(game, GameTab.Feed, this)
    }

    override fun openLivePool(game: Game) {
        // The pool sheet is created with an empty Bundle and the SubScreen screen value.
        openBottomSheet(
            LivePoolFragment.newInstance(
                game,
                Bundle(),
                object : LivePoolFragment.LivePoolListener {
                    override fun onSubmitPool() {
                        // The schedule is fetched again so the row shows the new pool state.
                        fetchSchedule()
                    }
                },
                Screen.SubScreen
            )
        )
    }

    inner class ScheduleAdapter : BaseAdapter() {
        override fun getCount() = games.size

        override fun getItem(position: Int) = games[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled view is reused only when it is already a GameListRowView; otherwise a new
            // row is inflated.
            val row = convertView as? GameListRowView
                ?: LayoutInflater.from(parent.context).inflate(R.layout.view_gamelist_row, parent, false) as GameListRowView
            val game = games[position]
            row.initialize(game, false, bestBetsModel, this@TeamActivity)
            // The click listener is set again on each bind, so a recycled row opens its current
            // game.
            row.setOnClickListener { toggleDetails(game) }
            return row
        }
    }

    inner class TabAdapter : PagerAdapter() {
        /**
         * A new ListView is created each time a page is instantiated. For the injuries page it
         * becomes injuriesList, so a recreated page gets the roster again.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val list = ListView(container.context)
            when (tabs[position]) {
                TeamTab.Schedule -> list.adapter = scheduleAdapter
                TeamTab.Injuries -> {
                    injuriesList = list
                    // Footers must be added before the adapter on old platforms; the roster may
                    // already be loaded when the page is created.
                    addRoster(list)
                    list.adapter = injuryAdapter
                }
            }
            container.addView(list)
            return list
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
            // Clears the reference only when the injuries list itself is the page being removed.
            if (item === injuriesList) injuriesList = null
        }

        /**
         * Pages are the ListViews themselves, so identity is the match.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item

        /**
         * TeamTab labels are string resources, resolved here.
         */
        override fun getPageTitle(position: Int): CharSequence = getString(tabs[position].label)

        override fun getCount() = tabs.size
    }
}
