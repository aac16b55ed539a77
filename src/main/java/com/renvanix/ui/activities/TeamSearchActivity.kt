/*
 * Lets the user look up teams through a SearchView whose suggestions come from the API, above a
 * RecyclerView that lists leagues under a sticky section header. As the user types,
 * SuggestionAdapter.runQueryOnBackgroundThread blocks on ApiClient.teamSearch, caches each team in
 * allTeams and emits cursor rows tagged "league" or "team" with an id. bindView later turns those
 * ids back into objects through allTeams or League.leagueFor. leagueItems is shared by the sticky
 * layout manager and ListAdapter, so onCreate replaces it and then notifies the adapter.
 */
package com.renvanix.ui.activities

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.CursorAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.extensions.bind
import com.renvanix.extensions.hideKeyboard
import com.renvanix.global.CrashLog
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.model.Team
import com.renvanix.ui.global.FollowIcon
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.league.teams.LeagueListItemView
import com.renvanix.ui.league.teams.TeamListView
import com.renvanix.util.AppConfig
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class TeamSearchActivity : BaseToolbarActivity() {

    override val contentResource: Int
        get() = R.layout.activity_team_search

    val searchView: SearchView by bind(R.id.searchView)
    val list: RecyclerView by bind(R.id.list)

    /**
     * Indexed by adapter position in ListAdapter; SectionItem entries act as sticky headers
     * because SectionItem implements StickyHeader.
     */
    var leagueItems: List<Item> = arrayListOf()
    /**
     * Team cache keyed by team id, filled while suggestions are built and read in bindView; the
     * first team seen for an id is kept.
     */
    val allTeams: MutableMap<Int, Team> = mutableMapOf()

    /**
     * CursorAdapter needs the "_id" column; column 1 holds the row kind ("league" or "team") and
     * column 2 the matching league or team id.
     */
    val cursorColumns = arrayOf("_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.useLightTheme()
        toolbar.setTitle(R.string.followteam_lbl)

        // Links the view to this activity's searchable configuration, so a submitted query arrives
        // as an ACTION_SEARCH intent, which onNewIntent handles.
        searchView.setSearchableInfo((getSystemService(Context.SEARCH_SERVICE) as SearchManager).getSearchableInfo(componentName))
        searchView.setIconifiedByDefault(false)

        // The adapter starts with an empty cursor until the first query runs.
        searchView.suggestionsAdapter = SuggestionAdapter()
        searchView.queryHint = getString(R.string.searchforteams_lbl)

        // set up league list
        val manager = StickyLayoutManager(this, object : StickyHeaderHandler {
            // Returns the current leagueItems, so the reassignment below is what the manager
            // reads.
            override fun getAdapterData() = leagueItems
        })

        list.layoutManager = manager
        list.adapter = ListAdapter()
        list.addItemDecoration(BottomBorderDecoration())

        // load league-specific items
        leagueItems = mutableListOf<Item>(
                SectionItem(getString(R.string.teamsbyleague_lbl))
        ).also { it.addAll(AppConfig.leaguesOrdered.map { league -> LeagueItem(league) }) }

        // The adapter was attached before this data was assigned, so it must be told to redraw.
        list.adapter?.notifyDataSetChanged()
    }

    override fun logViewEvent() {
        EventOld.log("MyPickersTab")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            // Passing false puts the text back in the field without submitting it again.
            searchView.setQuery(query, false)
            searchView.requestFocus()
        }
    }

    fun openTeamList(league: League, conference: Conference? = null) {
        searchView.hideKeyboard()
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, TeamSearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    inner class SuggestionAdapter : CursorAdapter(this@TeamSearchActivity, MatrixCursor(cursorColumns), 0) {

        /**
         * Called by the CursorAdapter's filter; runBlocking waits for the suspending API call so a
         * finished cursor can be returned. A null or empty query returns an empty cursor with no
         * request, and an exception is logged, returning whatever rows were added before it.
         */
        override fun runQueryOnBackgroundThread(query: CharSequence?): Cursor {
            val cursor: MatrixCursor = MatrixCursor(cursorColumns)

            if (query == null || query.isEmpty()) return cursor

            runBlocking {
                try {
                    val response = ApiClient.teamSearch(query.toString())

                    if (response.isSuccessful) {
                        // Starting at 0 means the first team gets a league row unless its leagueId
                        // is 0.
                        var lastLeagueId = 0
                        var id = 0

                        // Sorting by name first means a header is added whenever the league
                        // changes between neighbours: teams A (league 5), B (league 7), C (league
                        // 5) give rows league 5, A, league 7, B, league 5, C.
                        response.body()
                                ?.sortedWith(compareBy(Team::displayName).thenBy { it.league?.displayMedium })
                                ?.forEach {
                                    if (!allTeams.containsKey(it.id)) {
                                        allTeams[it.id] = it
                                    }

                                    if (lastLeagueId != it.leagueId) {
                                        lastLeagueId = it.leagueId
                                        // id rises once per row of either kind, so the _id values
                                        // run 0, 1, 2 and so on.
                                        cursor.addRow(arrayOf(id++, "league", it.leagueId))
                                    }

                                    cursor.addRow(arrayOf(id++, "team", it.id))
                                }
                    }

                } catch (ex: Exception) {
                    CrashLog.record(ex)
                    Timber.e(ex)
                }
            }

            return cursor
        }

        override fun getItemViewType(position: Int): Int {
            val item = getItem(position) as Cursor
            // Type 0 is a league header and 1 a team row, matching getViewTypeCount and the
            // layouts chosen in newView.
            return if (item.getString(1) != "league") 1 else 0
        }

        override fun bindView(view: View?, context: Context?, cursor: Cursor?) {
            if (cursor == null) return

            val type = cursor.getString(1) ?: return
            val id = cursor.getInt(2)

            if (type == "team") {
                // If a team id is missing from the cache, the view is left unbound.
                val team = allTeams[id] ?: return
                if (view is TeamListView) {
                    view.update(team, true)
                    view.setOnClickListener {
                        // The !! throws if the team row layout has no followIcon.
                        val icon = it.findViewById<FollowIcon>(R.id.followIcon)!!
                        icon.toggleFollowing()
                    }
                }
            } else {
                val league = League.leagueFor(id) ?: return
                if (view is TextView) {
                    view.text = league.displayMedium
                }
            }
        }

        override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
            // Chooses the layout from the same column as getItemViewType, so recycled views match
            // their row kind.
            val resource = if (cursor?.getString(1) == "league") {
                R.layout.view_list_section
            } else {
                R.layout.view_teamlist
            }

            return LayoutInflater.from(this@TeamSearchActivity).inflate(resource, parent, false)
        }

        override fun getViewTypeCount() = 2
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Here viewType 0 is a league row and anything else a section header, following
            // getItemViewType below.
            return when (viewType) {
                0 -> object : RecyclerView.ViewHolder(LayoutInflater.from(this@TeamSearchActivity).inflate(R.layout.view_league_list_item, parent, false)) {}
                else -> object : RecyclerView.ViewHolder(LayoutInflater.from(this@TeamSearchActivity).inflate(R.layout.view_list_section, parent, false)) {}
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? TextView)?.let {
                val item = leagueItems[position] as SectionItem
                it.text = item.label
            }

            (holder.itemView as? LeagueListItemView)?.let {
                val league = (leagueItems[position] as LeagueItem).league
                it.update(league)
                it.setOnClickListener {
                    openTeamList(league)
                }
            }
        }

        override fun getItemViewType(position: Int) = if (leagueItems[position] is LeagueItem) 0 else 1

        override fun getItemCount() = leagueItems.size
    }

    // custom types

    interface Item
    inner class SectionItem(val label: String) : StickyHeader, Item
    inner class LeagueItem(val league: League) : Item

}
