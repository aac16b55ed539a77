/*
 * Shows a bottom menu of leagues that have bet trends, and reports the tapped league to the
 * listener passed to newInstance. onViewCreated fills the private items list with leagues that are
 * neither soccer nor fight and whose id is in League.getAvailableTrends. It then tells the adapter
 * to rebind. MenuAdapter reads that same list for its count and rows, so each row shows one League
 * with its grey icon and short name.
 */
package com.renvanix.ui.onsidePlus

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.League
import com.renvanix.persistence.GamePickFilter
import com.renvanix.ui.global.BottomMenuFragment
import com.renvanix.ui.global.nav.FilterNavItemView
import com.renvanix.util.AppConfig
import com.renvanix.util.Measure

class BetTrendsFilterFragment : BottomMenuFragment() {

    /**
     * Only newInstance sets this, so a fragment built any other way leaves it uninitialized.
     */
    lateinit var filterListener: BetTrendsFilterListener

    override fun getLayoutResourceId(): Int = R.layout.fragment_profile_filter

    interface BetTrendsFilterListener {
        fun onFilterUpdated(league: League)
    }

    companion object {
        fun newInstance(listener: BetTrendsFilterListener): BetTrendsFilterFragment {
            val f = BetTrendsFilterFragment()
            f.filterListener = listener
            return f
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.filterList)!!.layoutManager = LinearLayoutManager(context)
        // The adapter is attached while items is still empty, so it shows no rows until the notify
        // call at the end of this method.
        view.findViewById<RecyclerView>(R.id.filterList)!!.adapter = MenuAdapter()

        // A tap on filterLayout closes the menu the same way a back press would.
        view.findViewById<FrameLayout>(R.id.filterLayout)!!.setOnClickListener { activity?.onBackPressed() }

        val items: MutableList<Item> = ArrayList()
        items.add(AllLeaguesItem())
        items.addAll(AppConfig.leaguesOrdered.map { LeagueItem(it) })

        // Both filters must pass, so a non-soccer, non-fight league whose id is missing from
        // getAvailableTrends gets no row.
        this.items = League.leagues
            .filter { it.isSoccer().not() && it.isFight().not() }
            .filter { League.getAvailableTrends.contains(it.id) }

        // This call is needed because items changed after the adapter was attached; without it the
        // list would stay empty.
        view.findViewById<RecyclerView>(R.id.filterList)!!.adapter?.notifyDataSetChanged()

    }

    /**
     * MenuAdapter indexes this list by adapter position, and the list is only ever replaced whole.
     */
    private var items: List<League> = emptyList()

    interface Item
    inner class AllLeaguesItem : Item
    inner class LeagueItem(val league: League) : Item
    inner class FilterItem(val filter: GamePickFilter) : Item

    inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.view_filter_nav_item, parent, false)
            // Every row has the same view type, so a bare anonymous holder is enough.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val league = items[position]
            // This cast assumes the root of view_filter_nav_item is a FilterNavItemView; any other
            // root throws here.
            val view = (holder.itemView as FilterNavItemView)
            view.chevronView.visibility = View.GONE
            (league.getIconGrey())?.let { icon ->
                icon.bounds = Rect(0, 0, Measure.densityInt(20), Measure.densityInt(20))
                view.labelView.setCompoundDrawables(icon, null, null, null)
            }
            view.labelView.text = league.shortName
            view.setDoubleClickListener(View.OnClickListener {
                // A fragment the system recreated has no listener; its taps report nothing.
                if (::filterListener.isInitialized) filterListener.onFilterUpdated(league)
            })
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }
}
