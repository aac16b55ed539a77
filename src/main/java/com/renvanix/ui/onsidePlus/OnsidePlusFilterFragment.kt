/*
 * Shows the correlated-picks filter as a bottom menu: a RecyclerView lists one toggle per
 * non-soccer league, a single soccer toggle, choice rows for bet type, scope and sort, and border
 * rows between the groups. Every control writes straight into fragState and then calls
 * filterUpdated, which saves the state through StateMgr and marks it changed. When the view is
 * destroyed, the listener receives the final state, but only if something changed and the fragment
 * was made through newInstance. Analytics events record the settings when the menu opens and when
 * it closes.
 */
package com.renvanix.ui.onsidePlus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.analytics.analyticsParams
import com.renvanix.extensions.forFilter
import com.renvanix.model.League
import com.renvanix.persistence.CorrelatedPicksFilter
import com.renvanix.persistence.CorrelatedPicksFilterState
import com.renvanix.ui.global.BottomMenuFragment
import com.renvanix.ui.global.ChoiceFilterRow
import com.renvanix.ui.global.ChoiceSelectedListener
import com.renvanix.util.AppConfig
import com.renvanix.util.StateMgr

import timber.log.Timber

class OnsidePlusFilterFragment : BottomMenuFragment() {

    private lateinit var filterListener: CorrelatedPicksFilterListener
    /**
     * Set only by filterUpdated; onDestroyView notifies the listener only when this is true, so
     * closing the menu without touching a control sends no update.
     */
    private var filterChanged = false

    override fun getLayoutResourceId(): Int = R.layout.fragment_onside_plus_filter

    /**
     * Empty until onViewCreated fills it, and the adapter reads it directly, so the list reports
     * zero rows before then.
     */
    private var items = listOf<Item>()

    /**
     * Read once, when the fragment is constructed; every control reads its initial value from this
     * object and writes changes into it in place.
     */
    var fragState = StateMgr.correlatedPicksFilterState

    companion object {
        /**
         * filterListener is lateinit and set only here, so a fragment made any other way (for
         * example recreated by the system) has no listener, and onDestroyView skips the report.
         */
        fun newInstance(filterListener: CorrelatedPicksFilterListener) = OnsidePlusFilterFragment().apply { this.filterListener = filterListener }

        /**
         * Leagues keep their configured order; soccer leagues are dropped here because soccer is
         * covered by one combined toggle.
         */
        fun getItemsForLeagues() = AppConfig.leaguesOrdered.filterNot { it.isSoccer() }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached while items is still empty, so it shows nothing until the notify
        // call below.
        requireView().findViewById<RecyclerView>(R.id.filterList)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = FilterAdapter()
        }

        // Tapping the surrounding layout closes the menu the same way the back button does.
        requireView().findViewById<FrameLayout>(R.id.filterLayout)!!.setOnClickListener {
            activity?.onBackPressed()
        }

        // The order of this list is the order of the rows: with three non-soccer leagues,
        // positions 0 to 2 are league toggles, 3 is soccer, 4 a border, 5 bet type, 6 scope, 7 a
        // border and 8 sort, nine rows in all.
        items = buildList {
            addAll(getItemsForLeagues().map { LeagueItem(it) })
            add(FilterItem(CorrelatedPicksFilter.Soccer))
            add(BorderItem())
            add(FilterItem(CorrelatedPicksFilter.BetType))
            add(FilterItem(CorrelatedPicksFilter.Scope))
            add(BorderItem())
            add(FilterItem(CorrelatedPicksFilter.Sort))

        }

        // Needed because the adapter was set before items was filled; without it the list would
        // stay blank.
        requireView().findViewById<RecyclerView>(R.id.filterList)!!.adapter?.notifyDataSetChanged()

        Track.event(Event.OnsidePlusFilterClick, mapOf(Property.filterSettings to fragState.analyticsParams))
    }

    override fun onDestroyView() {
        if (filterChanged && ::filterListener.isInitialized) {
            filterListener.onCorrelatedPicksFilterUpdated(fragState)
        }
        // Unlike the listener call, this event fires on every close, changed or not.
        Track.event(Event.OnsidePlusFilterClickSave, mapOf(Property.filterSettings to fragState.analyticsParams))
        super.onDestroyView()
    }

    interface Item
    class LeagueItem(val league: League) : Item
    class FilterItem(val filter: CorrelatedPicksFilter) : Item
    /**
     * Carries no data; it only marks where a separator row goes.
     */
    inner class BorderItem() : Item

    inner class FilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        // 0 = border, 1 = choice row, 2 = toggle (leagues and soccer)
        override fun getItemViewType(position: Int) = items.get(position).run {
            // LeagueItem reaches the else branch, so league rows share view type 2 and the toggle
            // layout with the soccer row.
            when (this) {
                is BorderItem -> 0
                is FilterItem -> {
                    if (this.filter == CorrelatedPicksFilter.Soccer) 2
                    else 1
                }
                else -> 2
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // An unknown view type falls back to the toggle layout.
            val resId = when (viewType) {
                0 -> R.layout.view_filter_border
                1 -> R.layout.view_filter_choice
                else -> R.layout.view_filter_toggle
            }
            // The holder keeps no references, and binding casts itemView directly, so the toggle
            // layout's root must be a SwitchCompat and the choice layout's root a ChoiceFilterRow.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(requireContext()).inflate(resId, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items.get(position)

            if (item is LeagueItem) {
                (holder.itemView as SwitchCompat).forFilter(item.league.shortName, fragState.leagueIds.contains(item.league.id), item.league.getIconLight())
                    .setOnCheckedChangeListener { _, isChecked ->
                        fragState.leagueIds.apply {
                            // The league's id is added when the switch is checked and removed when
                            // it is unchecked, so leagueIds holds exactly the leagues that are
                            // switched on.
                            if (isChecked) add(item.league.id)
                            else remove(item.league.id)
                        }

                        Timber.e("fragState.leagueIds ${fragState.leagueIds}")
                        filterUpdated()
                    }
            } else if (item is FilterItem) {
                when (item.filter) {
                    CorrelatedPicksFilter.Soccer -> (holder.itemView as SwitchCompat).forFilter(item.filter.label, fragState.soccer, item.filter.icon)
                        .setOnCheckedChangeListener { _, isChecked ->
                            fragState.soccer = isChecked
                            filterUpdated()
                        }
                    else -> (holder.itemView as ChoiceFilterRow).update(item.filter.label, item.filter.choices(fragState), object : ChoiceSelectedListener {
                        // choiceValue must be the exact name of an enum constant; valueOf throws
                        // IllegalArgumentException for any other string.
                        override fun onChoiceSelected(choiceValue: String) {
                            // Soccer never reaches this listener, because it is bound as a toggle
                            // above; the empty branch only keeps the when exhaustive.
                            when (item.filter) {
                                CorrelatedPicksFilter.BetType -> fragState.betType = CorrelatedPicksFilter.BetTypeValue.valueOf(choiceValue)
                                CorrelatedPicksFilter.Scope -> fragState.scope = CorrelatedPicksFilter.ScopeValue.valueOf(choiceValue)
                                CorrelatedPicksFilter.Sort -> fragState.sort = CorrelatedPicksFilter.SortValue.valueOf(choiceValue)
                                else -> {}
                            }
                            filterUpdated()
                        }
                    })
                }
            }
        }

    }

    interface CorrelatedPicksFilterListener {
        fun onCorrelatedPicksFilterUpdated(filterState: CorrelatedPicksFilterState)
    }

    /**
     * Each change is saved immediately, so it persists even when no listener is set to receive the
     * final state.
     */
    fun filterUpdated() {
        StateMgr.save(fragState)
        filterChanged = true
    }
}
