/*
 * Lists a user's picks grouped by day and keeps the list in step with the shared user model. The
 * fragment starts from the UserDetail given to newInstance, then watches the activity-scoped
 * UserViewModel. When a fresh detail arrives for the same user, it replaces the old one. Each row
 * opens that day's pick summary for this user.
 */
package com.renvanix.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.DailyPicks
import com.renvanix.model.UserDetail
import com.renvanix.ui.DailyPickListView
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.picks.PickSummaryActivity
import com.renvanix.viewmodel.UserViewModel

/**
 * The profile's Picks tab: the user's picks day by day; a day opens its pick summary.
 */
class ProfileDailyPicksFragment : BaseFragment() {

    private lateinit var user: UserDetail
    private var items: List<DailyPicks> = listOf()

    private lateinit var userModel: UserViewModel

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_profile_daily_picks
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns before the lateinit user is read, so no list or observer is set up in that case.
        if (isAppRestoring()) return

        items = user.dailyPicks

        val list = view.findViewById<RecyclerView>(R.id.list)!!
        list.layoutManager = LinearLayoutManager(context)
        list.addItemDecoration(BottomBorderDecoration())
        list.adapter = ListAdapter()

        // The profile's user is fetched again by the activity; its new picks replace the list.
        userModel = ViewModelProvider(requireActivity()).get(UserViewModel::class.java)
        userModel.anyUserObserver.observe(viewLifecycleOwner, Observer {
            // A null or failed result is ignored and the current list stays.
            val detail = it?.getOrNull()?.userDetail ?: return@Observer
            // The model is shared, so updates for any other user are skipped.
            if (detail.id != user.id) return@Observer
            user = detail
            items = user.dailyPicks
            // The whole list redraws, since days may have been added or changed anywhere in it.
            list.adapter?.notifyDataSetChanged()
        })
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.view_dailypick_list, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val picks = items[position]
            (holder.itemView as DailyPickListView).let {
                it.setDailyPicks(picks)
                // Captures this row's picks and the current user. A missing game date passes null
                // to the summary.
                it.setDoubleClickListener(View.OnClickListener { view ->
                    PickSummaryActivity.open(view.context, user, picks.gameDate?.toLocalDate())
                })
            }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        /**
         * Arguments are not used, so the user is not restored if the system recreates the
         * fragment.
         */
        fun newInstance(user: UserDetail): ProfileDailyPicksFragment {
            return ProfileDailyPicksFragment().apply {
                this.user = user
            }
        }
    }
}
