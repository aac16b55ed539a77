/*
 * Shows a ranked leaderboard from an activity-scoped LeaderBoardViewModel, with a row of removable
 * filter chips and a pinned row for the signed-in user. onViewCreated wires everything: a filter
 * change rebuilds the chips and fetches again, and each leaderboard result closes the wait dialog,
 * replaces the items and updates the empty state. Scroll events, plus a delayed check after each
 * update, decide whether the pinned row appears. The pinned row is shown only while the user's own
 * row sits below the last fully visible position. Screen analytics are sent on the first list
 * update of this fragment instance.
 */
package com.renvanix.ui.toppickers.leaderboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.analytics.toAnalyticsJson
import com.renvanix.api.response.LeaderBoardItem
import com.renvanix.global.CrashLog
import com.renvanix.model.Session
import com.renvanix.persistence.LeaderBoardFilter
import com.renvanix.persistence.TimeFrame
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.BottomMenuDelegate
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.FilterList
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.ui.toppickers.PickersTabActivity
import com.renvanix.util.AppConfig
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.renvanix.util.Utils
import com.renvanix.viewmodel.LeaderBoardViewModel
import kotlinx.android.synthetic.main.fragment_leaderboard.view.*

class LeaderBoardFragment : BaseFragment() {

    override fun getLayoutResourceId() = R.layout.fragment_leaderboard

    private lateinit var model: LeaderBoardViewModel
    private lateinit var layoutManager: LinearLayoutManager

    private var items = listOf<LeaderBoardItem>()
    private var emptyView: EmptyView? = null
    // Index of the signed-in user's row in items. While it is -1, checkUserViewVisibility hides
    // both pinned views.
    private var userIdx = -1
    // Starts true and is cleared after the first track() call; nothing shown here sets it back to
    // true.
    private var filterUpdated = true

    private val pickerTabActivity: PickersTabActivity?
        get() = activity as? PickersTabActivity

    private fun userRankView() : LeaderBoardItemView?{
        return  view?.userView as? LeaderBoardItemView
    }

    private fun userEmptyView() : LeaderboardEmptyItemView?{
        return  view?.emptyUserView as? LeaderboardEmptyItemView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view has a fresh emptyStub, so the reference to the old inflated view is
        // dropped and checkEmptyState inflates the new stub when needed.
        emptyView = null
        // Scoped to the activity rather than the fragment, so other screens of the same activity
        // can share this model and its filter.
        model = ViewModelProvider(requireActivity()).get(LeaderBoardViewModel::class.java)

        model.leaderBoard.observe(viewLifecycleOwner, Observer { result ->

            AppDialog.dismiss()

            // On success the entries replace the list. On failure the previous items stay and only
            // a non-null message is shown. The empty state is rechecked in both cases.
            result.getOrNull()?.let {
                updateList(it.entries)
            } ?: result.exceptionOrNull()?.message?.let { Snack.showError(it) }

            checkEmptyState()
        })

        model.filterStateChanged.observe(viewLifecycleOwner, Observer {
            updateFilterUI()
            fetchLeaderBoard()
        })

        layoutManager = LinearLayoutManager(context)
        view.list.layoutManager = layoutManager

        view.list.addItemDecoration(
            BottomBorderDecoration()
        )

        view.list.adapter = ListAdapter()

        view.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                checkUserViewVisibility()
            }
        })

        // The filter menu only exists when the host activity is a PickersTabActivity.
        pickerTabActivity?.let { tabActivity ->
            tabActivity.bottomMenuLayout.initialize(tabActivity, object : BottomMenuDelegate {
                override fun getMenuFragment() = LeaderBoardFilterFragment.newInstance()
            })
        }

        view.filterList.listener = object :
            FilterList.FilterTappedListener {
            override fun onFilterToggleTapped() {
                pickerTabActivity?.bottomMenuLayout?.toggleBottomMenu()
            }

            // Removing a time-frame chip resets the frame to TimeFrame.all, while league and other
            // chips are removed from the filter. The chips are then rebuilt and the data fetched
            // again.
            override fun onFilterCancelTapped(item: FilterList.FilterItem) {
                when (item) {
                    is FilterList.LeagueFilterItem -> {
                        model.filter.removeLeague(item.league)
                    }
                    is TimeFrame -> {
                        model.filter.timeFrame = TimeFrame.all
                    }
                    is LeaderBoardFilter -> {
                        model.filter.removeFilter(item)
                    }
                }
                updateFilterUI()
                fetchLeaderBoard()
            }
        }

        // Initial load, so the list does not wait for a filter change.
        updateFilterUI()
        fetchLeaderBoard()
    }

    fun fetchLeaderBoard(){
        activity?.let {
            // This wait dialog is closed by the leaderBoard observer when a result arrives.
            // Nothing is fetched while the fragment is detached.
            AppDialog.showWaitWithDelay(it, 1000)
            model.fetchLeaderBoard()
        }
    }

    private fun checkUserViewVisibility() {

        // Example: with userIdx 25 and the last fully visible position 10, the pinned view shows.
        // Once position 25 is fully visible, both pinned views hide. Whether the rank view or the
        // empty view is used depends on Session.user.hasMadePick.
        if (userIdx > -1 && layoutManager.findLastCompletelyVisibleItemPosition() < userIdx) {
            userRankView()?.visibility = if (Session.user.hasMadePick) {
                View.VISIBLE
            } else {
                View.GONE
            }
            userEmptyView()?.visibility = if (!Session.user.hasMadePick) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            userRankView()?.visibility = View.GONE
            userEmptyView()?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        CrashLog.record(TAG)
    }

    private fun updateFilterUI() {
        val filters = mutableListOf<FilterList.FilterItem>()
        // Chip order: visible filters first, then selected leagues in AppConfig order, then the
        // time frame if it is flagged to show.
        filters.addAll(model.filter.filters.filter { it.showFilter })
        filters.addAll(AppConfig.leaguesOrdered
            .filter { model.filter.leagueIds.contains(it.id) }
            .map { FilterList.LeagueFilterItem(it) })
        if (model.filter.timeFrame.getShowFilter()) {
            filters.add(model.filter.timeFrame)
        }

        view?.filterList?.items = filters
    }

    private fun updateList(items: List<LeaderBoardItem>) {
        // Position of the signed-in user's row, or -1 when absent
        userIdx = items.indexOfFirst { item ->
            val isUser = item.user?.id == Session.userId
            // indexOfFirst stops at the first match, so only that item fills the pinned rank view.
            if (isUser) {
                userRankView()?.update(item)
            }
            isUser
        }
        this.items = items
        view?.list?.adapter?.notifyDataSetChanged()

        // Runs after a delay so the RecyclerView can lay out the new data before its visible
        // positions are read.
        Utils.runOnUiThread(activity, Runnable { checkUserViewVisibility() }, 300)

        updateFilterUI()

        if (filterUpdated) {
            track()
            filterUpdated = false
        }
    }

    fun track(){
        with (Track) {
            screen(
                Screen.LeaderBoard,
                mapOf(
                    Property.filterValues to model.filter.toAnalyticsJson,
                    Property.isEmptyList to  items.isEmpty()
                )
            )
        }
    }

    // Reads the fragment's items directly, so every replacement of items must be followed by a
    // notify call.
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                : RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.view_leaderboard_item,
                        parent,
                                false
                    )
            ) {}
        }

        /**
         * Binding and the click handler only apply when the inflated row is a LeaderBoardItemView.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val view = holder.itemView) {
                is LeaderBoardItemView -> {
                    view.update(items[position])
                }
            }
            when (val view = holder.itemView) {
                is LeaderBoardItemView -> {
                    // Uses the position from bind time and reads items when the click happens;
                    // rows without a user do nothing.
                    view.setOnClickListener { clickedView ->
                        items[position].user?.let { ProfileActivity.open(clickedView.context, it) }
                    }
                }
            }
        }
    }

    // The stub is inflated at most once per view, and the leading newlines move the message down
    // within the empty view.
    private fun checkEmptyState() {
        if (items.isNotEmpty()) {
            emptyView?.visibility = View.GONE
            view?.list?.visibility = View.VISIBLE
        } else {
            if (emptyView == null) {
                emptyView = (view?.emptyStub?.inflate() as? EmptyView)
            }
            emptyView?.visibility = View.VISIBLE
            emptyView?.setText("\n\n\n\nNo results for the filters selected")
            view?.list?.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Recorded in CrashLog on each onResume.
         */
        private const val TAG = "LeaderBoardFragment"

        fun newInstance() = LeaderBoardFragment()
    }
}
