package com.renvanix.ui.picks

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.model.League
import com.renvanix.persistence.GamePickFilter
import com.renvanix.persistence.GamePickFilterState
import com.renvanix.ui.global.BottomMenuFragment
import com.renvanix.util.AppConfig
import com.renvanix.util.StateMgr
import kotlinx.android.synthetic.main.fragment_pick_game_filter.view.*

class PickGamesFilterFragment : BottomMenuFragment() {

    override fun getLayoutResourceId() = R.layout.fragment_pick_game_filter

    private var filterChanged = false

    // Read once when the fragment is created and read again in onViewCreated, so a recreated view
    // shows whatever state was saved most recently.
    internal var filterState = StateMgr.gamePickFilterState

    // Set only through newInstance; a fragment built any other way does not report changes
    // from onDestroyView.
    private lateinit var filterListener: PickGamesFilterListener

    private var items: List<Item> = listOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // refresh the state
        filterState = StateMgr.gamePickFilterState

        // create a vertical (linear) recyclerview adapter
        view.filterList.layoutManager = LinearLayoutManager(context)
        view.filterList.adapter = MenuAdapter()
        // if they click the overlay anywhere, close the menu
        view.filterLayout.setOnClickListener({
            // if we have an activity
            activity?.let {
                // go back
                it.onBackPressed()
            }
        })

        // Rows are built after the adapter is attached, so the adapter starts with an empty list
        // and shows these rows only after notifyDataSetChanged below.
        items = mutableListOf<Item>().apply {
            // add all non-soccer leagues
            AppConfig.leaguesOrdered.filter { !it.isSoccer() }.forEach { add(LeagueItem(it)) }

            // add the other filters
            add(FilterItem(GamePickFilter.Soccer))
            // The border row gets view type 0 and the divider layout; it has no switch and nothing
            // is bound to it.
            add(BorderItem())
            add(FilterItem(GamePickFilter.Following))
            add(FilterItem(GamePickFilter.InPlay))
        }

        view.filterList.adapter?.let { (it as MenuAdapter).notifyDataSetChanged() }
    }

    override fun onDestroyView() {
        // The listener is called at most once per view, when the menu closes, and only if a switch
        // was toggled, however many toggles there were.
        if (filterChanged && ::filterListener.isInitialized) {
            // notify the caller about the update
            filterListener.onPickGamesFilterUpdated(filterState)
        }

        super.onDestroyView()
    }

    // Every toggle is saved right away, so a change survives even if the menu never closes
    // normally.
    internal fun filterUpdated() {
        // save the filter
        StateMgr.save(filterState)

        // mark as changed
        filterChanged = true
    }

    // A null icon clears any drawable a recycled row still carries from its previous item.
    private fun setSwitchDrawable(switch: SwitchCompat, icon: Drawable?) {

        // set the icon tint color
        icon?.let {
            val color = ContextCompat.getColor(switch.context, R.color.text_gray)
            DrawableCompat.setTint(it, color)
            // The tint is applied to the drawable instance that was passed in, and the
            // intrinsic-bounds setter sizes it from its own dimensions.
            switch.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        } ?: switch.setCompoundDrawables(null, null, null, null)
    }

    // region Inner classes

    inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every type other than 0 uses the toggle layout, and binding then casts its root view
            // to SwitchCompat.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(when (viewType) {
                0 -> R.layout.view_filter_border
                else -> R.layout.view_filter_toggle
            }, parent, false)) { }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]

            if (item is LeagueItem) {
                // The previous listener is cleared before isChecked is set, so restoring a
                // recycled row never fires the previous row's listener or marks the filter as
                // changed.
                val switch = holder.itemView as SwitchCompat
                switch.text = item.league.shortName
                setSwitchDrawable(switch, item.league.getIconLight())

                // check to see if we include this or not
                switch.setOnCheckedChangeListener(null)
                switch.isChecked = filterState.leagueIds.contains(item.league.id)

                switch.setOnCheckedChangeListener { _, isChecked ->
                    // add or remove from the filter
                    if (isChecked) filterState.leagueIds.add(item.league.id) else filterState.leagueIds.remove(item.league.id)
                    // notify of update
                    filterUpdated()
                }

            } else if (item is FilterItem) {
                val switch = holder.itemView as SwitchCompat
                switch.text = item.filter.label
                setSwitchDrawable(switch, item.filter.icon)

                // check to see if we include this or not
                switch.setOnCheckedChangeListener(null)
                switch.isChecked = filterState.filters.contains(item.filter)

                switch.setOnCheckedChangeListener { _, isChecked ->
                    // add or remove from the filter
                    if (isChecked) filterState.filters.add(item.filter) else filterState.filters.remove(item.filter)
                    // notify of update
                    filterUpdated()
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Only type 0 picks a different layout; types 1 and 2 both inflate the toggle layout.
         */
        override fun getItemViewType(position: Int): Int {
            // return 0 for border, 1 for filter, 2 for league
            val type = items[position]
            return when (type) {
                is BorderItem -> 0
                is FilterItem -> 1
                else -> 2
            }
        }
    }

    interface PickGamesFilterListener {

        fun onPickGamesFilterUpdated(filterState: GamePickFilterState)
    }

    interface Item

    inner class LeagueItem(val league: League) : Item

    inner class FilterItem(val filter: GamePickFilter) : Item

    inner class BorderItem : Item

    companion object {

        // Non-soccer leagues that can be filtered in the pick list
        val filterLeagues: List<League>
            get() = AppConfig.leaguesOrdered
                    .filter { !it.isSoccer() } // skip soccer

        // Creates a new fragment instance with the given listener
        fun newInstance(listener: PickGamesFilterListener): PickGamesFilterFragment {
            // A listener set here is lost when the system recreates the fragment.
            return PickGamesFilterFragment().apply { filterListener = listener }
        }
    }
}
