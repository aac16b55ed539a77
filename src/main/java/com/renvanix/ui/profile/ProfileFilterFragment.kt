/*
 * Shows a bottom menu that lets the user narrow their profile picks to one league or to all
 * leagues. onViewCreated wires the list and the backdrop, then builds the item list that
 * MenuAdapter renders: an All Leagues row first, followed by the leagues in
 * AppConfig.leaguesOrdered. A tap on a row, registered through setDoubleClickListener, writes the
 * chosen leagueId into the shared filterState, passes it to StateMgr.save and then hands it to
 * filterListener. A tap on the surrounding layout goes to the activity's back handling.
 */
package com.renvanix.ui.profile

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
import com.renvanix.persistence.ProfileFilterState
import com.renvanix.ui.global.BottomMenuFragment
import com.renvanix.ui.global.nav.FilterNavItemView
import com.renvanix.util.AppConfig
import com.renvanix.util.Measure
import com.renvanix.util.StateMgr
import com.renvanix.util.Util

class ProfileFilterFragment : BottomMenuFragment() {

    companion object {
        fun newInstance(listener: ProfileFilterListener): ProfileFilterFragment {
            val fragment = ProfileFilterFragment()
            // filterListener is lateinit and is only set here; a fragment built any other way
            // reports no taps.
            fragment.filterListener = listener
            return fragment
        }
    }

    interface ProfileFilterListener {
        fun onFilterUpdated(filterState: ProfileFilterState)
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_profile_filter

    lateinit var filterListener: ProfileFilterListener
    /**
     * Read once when the fragment is built; every row tap changes this same instance, and a null
     * leagueId stands for all leagues.
     */
    private var filterState = StateMgr.profileFilterState
    /**
     * Stays empty until onViewCreated fills it, so until then the adapter reports zero rows.
     */
    private var items: List<Item> = emptyList()

    /**
     * The isInitialized check means a fragment without a listener still saves the selection but
     * skips the callback instead of throwing.
     */
    private fun notifyFilterUpdated() {
        if (::filterListener.isInitialized) filterListener.onFilterUpdated(filterState)
    }

    /**
     * Marks list rows; onBindViewHolder chooses how to bind a row by checking which subclass the
     * entry is.
     */
    interface Item

    inner class FilterItem(val filter: GamePickFilter) : Item
    inner class LeagueItem(val league: League) : Item
    inner class AllLeaguesItem() : Item


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.filterList)!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.filterList)!!.adapter = MenuAdapter()

        requireView().findViewById<FrameLayout>(R.id.filterLayout)!!.setOnClickListener (object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Leaves filterState untouched; only a row tap changes the selection.
                activity?.onBackPressed()
            }
        })

        // With three leagues configured this gives four entries: position 0 is All Leagues, and
        // positions 1 to 3 follow AppConfig.leaguesOrdered.
        items = listOf<Item>(AllLeaguesItem()) + AppConfig.leaguesOrdered.map { LeagueItem(it) }

        // tell filter view to update
        requireView().findViewById<RecyclerView>(R.id.filterList)!!.adapter?.notifyDataSetChanged()
    }

    inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.view_filter_nav_item, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // The cast assumes the root of view_filter_nav_item is a FilterNavItemView; any other
            // root throws here.
            val view = holder.itemView as FilterNavItemView

            if (item is AllLeaguesItem) {
                view.chevronView.visibility = View.GONE
                view.labelView.text = "All Leagues"
                val icon = Util.styledDrawableIcon(R.drawable.ic_allsports, R.style.iconGrey)
                if (icon != null) {
                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set first. This icon is 20 by 10 density-scaled units, while league icons
                    // are 20 by 20.
                    icon.bounds = Rect(0, 0, Measure.densityInt(20), Measure.densityInt(10))
                    view.labelView.setCompoundDrawables(icon, null, null, null)
                }

                view.setDoubleClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // update user's pick filter
                        filterState.leagueId = null
                        // Saving comes before notifyFilterUpdated, so the listener gets the same
                        // object that was just passed to StateMgr.save.
                        StateMgr.save(filterState)

                        // notify user's activity that it was updated
                        notifyFilterUpdated()
                    }
                })
            } else if (item is LeagueItem) {
                view.chevronView.visibility = View.GONE
                val iconDrawable = item.league.getIconGrey()
                if (iconDrawable != null) {
                    iconDrawable.bounds = Rect(0, 0, Measure.densityInt(20), Measure.densityInt(20))
                    view.labelView.setCompoundDrawables(iconDrawable, null, null, null)
                }
                view.labelView.text = item.league.shortName

                view.setDoubleClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // update user's pick filter
                        filterState.leagueId = item.league.id
                        StateMgr.save(filterState)

                        // notify user's activity that it was updated
                        notifyFilterUpdated()
                    }
                })
            } else if (item is FilterItem) {
                view.labelView.text = item.filter.label
            }
        }

        override fun getItemCount(): Int = items.size
    }

}
