/*
 * A bottom menu lists a league's polls and conferences and reports the chosen entry to a listener.
 * newInstance sets filterListener and mLeague, and it must be used because both are lateinit and
 * onViewCreated reads them. onViewCreated attaches MenuAdapter first, then fills mItems and
 * refreshes the list. The adapter reads mItems directly and binds each entry to a
 * FilterNavItemView. Tapping the surrounding layout calls the activity's back handling.
 */
package com.renvanix.ui.onsidePlus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.ui.global.BottomMenuFragment
import com.renvanix.ui.global.nav.FilterNavItemView
import timber.log.Timber

class BetTrendsConferenceFilterFragment : BottomMenuFragment() {

    override fun getLayoutResourceId(): Int = R.layout.fragment_profile_filter

    /**
     * The adapter counts and indexes this list directly; polls come before conferences because
     * they are added first.
     */
    private var mItems = mutableListOf<Conference>()

    lateinit var filterListener: BetTrendsFilterListener
    lateinit var mLeague: League

    companion object {
        fun newInstance(league: League, listener: BetTrendsFilterListener): BetTrendsConferenceFilterFragment {

            val fragment =  BetTrendsConferenceFilterFragment()
            fragment.filterListener = listener
            fragment.mLeague = league

            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.filterList)!!.apply {
            layoutManager = LinearLayoutManager(this@BetTrendsConferenceFilterFragment.context)
            adapter = MenuAdapter()
        }
        requireView().findViewById<FrameLayout>(R.id.filterLayout)!!.setOnClickListener {
            activity?.onBackPressed()
        }

        Timber.d("conferences: $mLeague")

        // "All ..." entries are listed first
        if (mLeague.isDisplaysPolls) {
            // sortedByDescending on a Boolean key puts true first, and the sort is stable, so each
            // group keeps its given order; for example [X, All Y, Z] becomes [All Y, X, Z].
            mLeague.polls?.let { polls ->
                mItems.addAll(polls.sortedByDescending { it.shortName.startsWith("All") })
            }
        }

        mLeague.conferences?.let { conferences ->
            mItems.addAll(conferences)
        }

        // This refresh is needed because the adapter was attached while mItems was still empty,
        // and the list would otherwise stay blank.
        requireView().findViewById<RecyclerView>(R.id.filterList)!!.adapter?.notifyDataSetChanged()

    }

    interface Item

    inner class LeagueItem(val conference: Conference) : Item

    inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every row is inflated from view_filter_nav_item with an anonymous holder, because
            // onBindViewHolder casts itemView to FilterNavItemView; viewType is ignored since
            // there is only one kind of row.
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(
                    context
                ).inflate(R.layout.view_filter_nav_item, parent, false)
            ) {}
        }

        override fun getItemCount() = mItems.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val conference = mItems[position]

            with(holder.itemView as FilterNavItemView) {
                chevronView.visibility = View.GONE
                labelView.text = conference.shortName
                // Selection goes through setDoubleClickListener and hands the bound entry to
                // filterListener; the fragment does not dismiss itself here.
                setDoubleClickListener(View.OnClickListener {
                    filterListener.onFilterUpdated(conference)
                })
            }
        }
    }

    /**
     * The caller passed to newInstance implements this to receive the selected conference or poll.
     */
    interface BetTrendsFilterListener {
        fun onFilterUpdated(conference: Conference)
    }

}
