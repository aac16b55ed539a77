/*
 * Shows a bottom menu of game-list filters in a RecyclerView and hands the chosen leaf filter to
 * the activity-scoped LeagueTabViewModel before closing itself with a back press. onViewCreated
 * builds a flat base list and passes it to updateFilterItems, which stores it as both allItems and
 * the displayed items. The base list holds the league entries, then a border row, then four fixed
 * filters. Rows whose item has children act as expandable parents. toggleList keeps at most one
 * parent expanded by inserting a ChildList row right after it in a copy of allItems. ListAdapter
 * picks a layout from each row's class and sends every click to itemClick.
 */
package com.renvanix.ui.global

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.ui.global.nav.FilterChildListView
import com.renvanix.ui.global.nav.FilterItem
import com.renvanix.ui.global.nav.FilterNavItemView
import com.renvanix.ui.league.gamelist.GameListFilterItem
import com.renvanix.util.AppConfig
import com.renvanix.viewmodel.LeagueTabViewModel

class LeagueFilterFragment : BottomMenuFragment() {

    override fun getLayoutResourceId() = R.layout.fragment_league_filter

    /**
     * Set by itemClick on a leaf and cleared again right after the model update and back press;
     * nav rows compare against it to draw the selected state.
     */
    private var selectedFilterItem: FilterItem? = null
    /**
     * The parent whose ChildList row is currently shown, or null when nothing is expanded;
     * toggleList keeps it in step with items.
     */
    private var expandedParent: FilterItem? = null
    /**
     * allItems is the base list without any ChildList row; items is what the adapter shows, which
     * is either allItems or a copy of it with one ChildList inserted.
     */
    private var allItems: List<FilterItem> = emptyList()
    private var items: List<FilterItem> = emptyList()

    private lateinit var model: LeagueTabViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Taken from the activity's ViewModelProvider, so the filter set here lands in the same
        // instance other fragments of that activity obtain.
        model = ViewModelProvider(requireActivity()).get(LeagueTabViewModel::class.java)

        view.findViewById<NestedRecyclerView>(R.id.menuList)!!.apply {
            layoutManager = LinearLayoutManager(this@LeagueFilterFragment.context)
        }
        view.findViewById<NestedRecyclerView>(R.id.menuList)!!.apply {
            adapter = ListAdapter()
        }

        // The fixed filters follow a border row; the league entries are then inserted at index 0,
        // so they sit above the border.
        val filterItems = mutableListOf<FilterItem>(
            BorderItem(),
            FilterItem(GameListFilterItem.Following),
            FilterItem(GameListFilterItem.MyPicks),
            FilterItem(GameListFilterItem.LiveNow),
            FilterItem(GameListFilterItem.ActiveLines)
        )
        val leagueItems = getItemsForLeagues()
        filterItems.addAll(0, leagueItems)

        updateFilterItems(filterItems)

        // Tapping the menu frame itself closes the menu through the activity's back handling.
        view.findViewById<FrameLayout>(R.id.menuLayout)!!.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    companion object {
        fun newInstance(): LeagueFilterFragment {
            return LeagueFilterFragment()
        }
    }

    private fun updateFilterItems(items: List<FilterItem>) {
        allItems = items
        this.items = items
        // A full refresh, since the whole list is replaced at once.
        requireView().findViewById<NestedRecyclerView>(R.id.menuList)!!.adapter?.notifyDataSetChanged()
    }

    /**
     * Row holding the children of the expanded parent; it only ever appears in items, never in
     * allItems.
     */
    inner class ChildList(
        val items: List<FilterItem>
    ) : FilterItem()

    /**
     * Separator row; its class alone selects the border layout.
     */
    inner class BorderItem : FilterItem()

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(
                    when (viewType) {
                        /**
                         * These numbers must match getItemViewType: 0 is the border, 1 the child
                         * list, and anything else a nav item.
                         */
                        0 -> R.layout.view_filter_border
                        1 -> R.layout.view_filter_child_list
                        else -> R.layout.view_filter_nav_item
                    },
                    parent,
                    false
                )
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The row's view class decides the binding: nav rows get their selection and expansion
            // state, and the child-list row gets the expanded parent's children.
            val item = items[position]
            (holder.itemView as? FilterNavItemView)?.run {
                update(
                    item = item,
                    selected = selectedFilterItem == item,
                    hasChildren = hasChildren(item),
                    expanded = expandedParent == item
                )
                setOnClickListener {
                    itemClick(it as FilterNavItemView, item)
                }
            }
            (holder.itemView as? FilterChildListView)?.run {
                // The cast holds because view type 1 is only produced for ChildList rows; child
                // clicks pass a null view since no nav row was tapped.
                update(                    (item as ChildList).items) { clickedItem ->
                    itemClick(null, clickedItem)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is BorderItem -> 0
                is ChildList -> 1
                else -> 2
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * A row counts as a parent exactly when its children list is non-empty.
     */
    private fun hasChildren(item: FilterItem) : Boolean = item.children.isNotEmpty()

    fun itemClick(
        view: FilterNavItemView?,
        item: FilterItem
    ) {
        // Parents only expand or collapse. A leaf is written to the model and the menu closes,
        // after which the selection and expansion state are cleared.
        if (hasChildren(item)) {
            toggleList(view, item)
        } else {
            selectedFilterItem = item
            model.updateLeagueFilter(item)
            activity?.onBackPressed()

            selectedFilterItem = null
            expandedParent = null
        }
    }

    // Collapses the currently expanded parent, then expands the given item unless it was the one just collapsed
    private fun toggleList(
        view: FilterNavItemView?,
        item: FilterItem
    ) {
        // The old child row is found before items is reset, because its index is still needed for
        // notifyItemRangeRemoved afterwards.
        val oldList = items.firstOrNull {
            it is ChildList
        }
        val oldListIndex = if (oldList != null) items.indexOf(oldList) else -1

        expandedParent?.let {
            expandedParent = null
            val oldParentIndex = items.indexOf(it)
            requireView().findViewById<NestedRecyclerView>(R.id.menuList)!!.adapter?.notifyItemChanged(oldParentIndex)
            items = allItems
            if (oldListIndex > -1) {
                requireView().findViewById<NestedRecyclerView>(R.id.menuList)!!.adapter?.notifyItemRangeRemoved(oldListIndex, 1)
            }
            // Tapping the parent that was already expanded only collapses it.
            if (it == item) {
                return
            }
        }

        // Looked up after any collapse, so the index ignores the removed child row. Example: with
        // X expanded at 1 the list is [Soccer, X, ChildList, Y]; tapping Y removes row 2, then Y
        // is found at 2 and its ChildList goes in at 3.
        val parentIndex = items.indexOf(item)

        // Built from allItems rather than items, so the list never holds more than one ChildList.
        val mutableItems = allItems.toMutableList()
        mutableItems.add(parentIndex + 1, ChildList(item.children))

        expandedParent = item
        items = mutableItems
        // The parent is rebound to show its expanded state and the new row is announced; then the
        // parent is scrolled to the top so its children show below it.
        requireView().findViewById<NestedRecyclerView>(R.id.menuList)!!.adapter?.run {
            notifyItemChanged(parentIndex)
            notifyItemInserted(parentIndex + 1)
        }
        (requireView().findViewById<NestedRecyclerView>(R.id.menuList)!!.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(parentIndex, 0)
    }

    /**
     * Each non-soccer league is put at index 0, which reverses AppConfig.leaguesOrdered: [A, B, C]
     * comes out as [C, B, A]. Soccer leagues are gathered in their given order under one Soccer
     * parent, which is then placed first.
     */
    private fun getItemsForLeagues() : List<FilterItem> {
        val allItems = mutableListOf<FilterItem>()

        val soccerItems = mutableListOf<FilterItem>()

        AppConfig.leaguesOrdered.forEach {
            if (it.isSoccer()) {
                soccerItems.add(FilterItem(it, true))
            } else {
                val item = FilterItem(it, false)
                // Only leagues with isDisplayConf get children: polls first when isDisplaysPolls
                // is set, then conferences. A null polls or conferences list adds nothing.
                if (it.isDisplayConf) {
                    val children = mutableListOf<FilterItem>()

                    if (it.isDisplaysPolls) {
                        // The sort is stable, so polls keep their given order within each of the
                        // two groups.
                        it.polls?.let { polls ->
                            // Polls whose short name starts with "All" come first
                            children.addAll(polls.sortedByDescending { poll -> poll.shortName.startsWith("All") } .map { poll ->
                                FilterItem(
                                    poll
                                )
                            })
                        }
                    }

                    it.conferences?.let { conferences ->
                        children.addAll(conferences.map { conference ->
                            FilterItem(
                                conference
                            )
                        })
                    }

                    item.children = children
                }
                allItems.add(0, item)
            }
        }

        // The Soccer parent appears only when at least one soccer league exists.
        if (soccerItems.isNotEmpty()) {
            val soccer = FilterItem(GameListFilterItem.Soccer)
            soccer.children = soccerItems
            allItems.add(0, soccer)
        }
        return allItems
    }
}
