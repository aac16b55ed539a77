/*
 * Shows leaderboard filter options as rows in a bottom menu and writes each choice straight into
 * the filter held by the activity-scoped LeaderBoardViewModel. onViewCreated attaches MenuAdapter,
 * then builds the fixed row list and refreshes the adapter. getItemViewType maps each row kind to
 * a number, which onCreateViewHolder turns into a layout and onBindViewHolder fills from the
 * current filter. Row listeners edit model.filter and raise filterChanged, and onDestroyView tells
 * the model once, only if something changed.
 */
package com.renvanix.ui.toppickers.leaderboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.extensions.forFilter
import com.renvanix.model.League
import com.renvanix.persistence.LeaderBoardFilter
import com.renvanix.persistence.TimeFrame
import com.renvanix.ui.global.BottomMenuFragment
import com.renvanix.ui.global.Choice
import com.renvanix.ui.global.ChoiceFilterRow
import com.renvanix.ui.global.ChoiceSelectedListener
import com.renvanix.ui.global.TimeFrameFilterRow
import com.renvanix.ui.global.TimeFrameSelectedListener
import com.renvanix.util.AppConfig
import com.renvanix.viewmodel.LeaderBoardViewModel

class LeaderBoardFilterFragment : BottomMenuFragment() {
    /**
     * Empty until onViewCreated fills it, so the adapter reports zero rows before then.
     */
    private var items: List<Item> = emptyList()
    private lateinit var model: LeaderBoardViewModel
    /**
     * Set by every row listener and never cleared, so one toggle on and back off still counts as a
     * change.
     */
    private var filterChanged: Boolean = false

    override fun getLayoutResourceId(): Int = R.layout.fragment_leaderboard_filter


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so anything else that gets this view model from the same
        // activity sees the same filter object being edited here.
        model = ViewModelProvider(requireActivity()).get(LeaderBoardViewModel::class.java)

        view.findViewById<RecyclerView>(R.id.menuList)!!.apply {
            layoutManager = LinearLayoutManager(this@LeaderBoardFilterFragment.context)
            adapter = MenuAdapter()
        }

        // A tap on the surrounding layout closes the menu the same way the back button does.
        view.findViewById<FrameLayout>(R.id.menuLayout)!!.setOnClickListener {
            activity?.onBackPressed()
        }

        val newItems = mutableListOf<Item>()
        // Soccer leagues are already excluded here, so the single Soccer filter row added next
        // stands in for all of them.
        val leagueItems = getItemsForLeagues().map { LeagueItem(it) }
        newItems.addAll(leagueItems)
        newItems.add(FilterItem(LeaderBoardFilter.Soccer))
        newItems.add(BorderItem())
        newItems.add(TimeFrameFilterItem())
        newItems.add(ChoiceFilterItem())
        newItems.add(FilterItem(LeaderBoardFilter.PendingPicks))
        newItems.add(FilterItem(LeaderBoardFilter.Following))
        items = newItems

        // The rows are assigned after the adapter was attached, so without this notify the list
        // would stay blank.
        view.findViewById<RecyclerView>(R.id.menuList)!!.adapter?.notifyDataSetChanged()
    }

    /**
     * Runs before super so the model hears about the edits once, when the menu closes, not on each
     * toggle.
     */
    override fun onDestroyView() {
        if (filterChanged) {
            model.filterStateUpdated()
        }
        super.onDestroyView()
    }

    /**
     * Marker for the row kinds; getItemViewType maps each implementing class to a view type
     * number.
     */
    interface Item

    inner class LeagueItem(val league: League) : Item
    inner class FilterItem(val filter: LeaderBoardFilter) : Item
    inner class TimeFrameFilterItem() : Item
    inner class ChoiceFilterItem() : Item
    inner class BorderItem : Item

    inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                // Border rows need no binding, which is why onBindViewHolder has no branch for
                // BorderItem.
                0 -> object : RecyclerView.ViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.view_filter_border, parent, false)
                ) {}
                else -> {
                    // League rows (type 4) share the toggle layout with filter rows
                    val navItemView = when (viewType) {
                        // Types 1 and 3 get their own layouts, while 2 and anything else, such as
                        // 4, fall through to the toggle layout.
                        1 -> R.layout.view_filter_timeframe
                        3 -> R.layout.view_filter_choice
                        else -> R.layout.view_filter_toggle
                    }

                    object : RecyclerView.ViewHolder(
                        LayoutInflater.from(context).inflate(navItemView, parent, false)
                    ) {}
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Each cast below assumes the root view of the layout picked for that view type is the
            // matching widget class.
            when (item) {
                is LeagueItem -> {
                    val navItem = holder.itemView as SwitchCompat
                    // A league row is on when its id is in the filter's leagueIds, not when the
                    // league object itself is stored.
                    val filterActive = model.filter.leagueIds.contains(item.league.id)
                    navItem.forFilter(item.league.shortName, filterActive, item.league.getIconLight())
                        .setOnCheckedChangeListener { _, checked ->
                            if (checked) {
                                model.filter.addLeague(item.league)
                            } else {
                                model.filter.removeLeague(item.league)
                            }
                            filterChanged = true
                        }
                }
                is FilterItem -> {
                    val navItem = holder.itemView as SwitchCompat
                    val filterActive = model.filter.filters.contains(item.filter)
                    navItem.forFilter(item.filter.label, filterActive, item.filter.icon)
                        .setOnCheckedChangeListener { _, checked ->
                            if (checked) {
                                model.filter.addFilter(item.filter)
                            } else {
                                model.filter.removeFilter(item.filter)
                            }
                            filterChanged = true
                        }
                }
                is TimeFrameFilterItem -> {
                    val navItem = holder.itemView as TimeFrameFilterRow
                    navItem.update(model.filter.timeFrame,
                    object: TimeFrameSelectedListener {
                        override fun onTimeFrameSelected(timeFrame: TimeFrame) {
                            model.filter.timeFrame = timeFrame
                            filterChanged = true
                        }
                    })
                }
                is ChoiceFilterItem -> {
                    val navItem = holder.itemView as ChoiceFilterRow

                    // Example: showBankroll true marks "$" as selected and "★" as not; false does
                    // the reverse.
                    val isBankroll = model.filter.showBankroll
                    navItem.update("Leader By",
                        listOf(
                            Choice("$", value = "br", isBankroll),
                            Choice("★", value = "star", !isBankroll),
                        ),
                        object: ChoiceSelectedListener {
                            override fun onChoiceSelected(choiceValue: String) {
                                // Any value other than "br", such as "star", sets showBankroll to
                                // false.
                                model.filter.showBankroll = choiceValue == "br"
                                filterChanged = true
                            }
                        })
                }
            }
        }

        override fun getItemCount(): Int = items.size

        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return when {
                // Example: a FilterItem gives 2, while a LeagueItem, or any other Item not listed,
                // gives 4.
                item is BorderItem -> 0
                item is TimeFrameFilterItem -> 1
                item is FilterItem -> 2
                item is ChoiceFilterItem -> 3
                else -> {
                    4
                }
            }
        }
    }

    companion object {
        fun newInstance() = LeaderBoardFilterFragment()

        fun getItemsForLeagues(): List<League> {
            // Keeps the order of AppConfig.leaguesOrdered while dropping every soccer league.
            return AppConfig.leaguesOrdered.filter { !it.isSoccer() }
        }
    }
}
