/*
 * Shows the league's teams as a scrolling list, backed by a view model shared with the activity.
 * Once the view is created, the fragment observes the league filter and the team list. It then
 * sets up a RecyclerView whose inner adapter reads the teams field, and asks the model for a
 * refresh. Each team result is filtered and sorted into teams before the whole list is redrawn. A
 * filter change clears the list and requests the teams again. Tapping a row opens that team's
 * screen.
 */
package com.renvanix.ui.league.teams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.model.Team
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.league.LeagueScreenDelegate
import com.renvanix.ui.team.TeamActivity
import com.renvanix.util.Snack
import com.renvanix.viewmodel.LeagueTabViewModel

class TeamLeagueListFragment : BaseFragment() {

    private var homeScreenDelegate: LeagueScreenDelegate? = null

    private var viewLoaded = false

    private val layoutResourceId: Int = R.layout.fragment_teamlist

    override fun getLayoutResourceId(): Int = layoutResourceId

    private lateinit var model: LeagueTabViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When restoring, no observers, adapter or refresh are set up for this view.
        if (isAppRestoring()) {
            return
        }

        setHasOptionsMenu(true)

        viewLoaded = true

        // get view model
        model = ViewModelProvider(requireActivity()).get(LeagueTabViewModel::class.java)

        // Any filter change empties the list at once, then fetches teams again.
        model.getLeagueFilterObserver().observe(viewLifecycleOwner, Observer {
            filterUpdated()
        })

        // Results arrive as a Result; a failure without a message shows nothing.
        model.getTeamListObserver().observe(viewLifecycleOwner, Observer {
            it.onSuccess { teams ->
                teamsUpdated(teams)
            }.onFailure {
                it.message?.let { Snack.showError(it) }
            }
        })

        // The layout manager, divider and adapter must be in place before the teams arrive, so
        // that notifyDataSetChanged has something to redraw.
        val listView = requireView().findViewById<RecyclerView>(R.id.list)!!
        listView.layoutManager = LinearLayoutManager(activity)
        val divider = BottomBorderDecoration()
        requireView().findViewById<RecyclerView>(R.id.list)!!.addItemDecoration(divider)
        listView.adapter = ListAdapter()

        // This is the first load; the teams arrive through the team list observer above.
        model.refreshTeams()
    }

    // List data
    internal var teams: List<Team> = emptyList()
    /**
     * Drops any team whose name starts with either league prefix (for example, "National League
     * All-Stars") and sorts the rest by displayName.
     */
    private fun teamsUpdated(allTeams: List<Team>) {
        teams = allTeams.filter({ team -> !(team.name.startsWith("American League") || team.name.startsWith("National League")) }).sortedBy { it.displayName }

        requireView().findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
    }

    /**
     * Clearing before the refresh keeps rows from the old filter off screen while the new request
     * runs.
     */
    private fun filterUpdated() {
        teams = emptyList()
        requireView().findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
        model.refreshTeams()
    }

    // list view adapter
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_teamlist, parent, false)
            // A bare holder is used because binding works directly on itemView.
            return object : RecyclerView.ViewHolder(itemView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Rows whose root view is not a TeamListView stay unbound.
            val view = holder.itemView as? TeamListView ?: return

            view.update(teams[position], false)
            view.setOnClickListener {
                // The team is looked up at click time, using the position captured when the row
                // was bound.
                val team = teams[position]
                TeamActivity.open(team, it.context)
            }
        }

        override fun getItemCount(): Int {
            return teams.size
        }
    }

    companion object {
        /**
         * The delegate is set on the instance field rather than in the fragment arguments.
         */
        fun newInstance(homeScreenDelegate: LeagueScreenDelegate?): TeamLeagueListFragment {
            return TeamLeagueListFragment().apply {
                this.homeScreenDelegate = homeScreenDelegate
            }
        }
    }
}
