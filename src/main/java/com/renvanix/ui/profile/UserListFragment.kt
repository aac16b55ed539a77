/*
 * Shows one of a user's follow lists and narrows it as the search text changes. items holds the
 * full list taken from the UserDetail given to newInstance, and filteredItems is what the adapter
 * draws. An empty query copies items straight across, while a non-blank one runs filterUserList on
 * apiScope. Only the newest search job is kept, and it is cancelled on pause. Follow events
 * refresh the list so it matches the app user's current following.
 */
package com.renvanix.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.events.FollowingEvent
import com.renvanix.model.Session
import com.renvanix.model.UserDetail
import com.renvanix.model.UserHandle
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.UserListView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.EventBusLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The profile's Following or Followers tab: the users the profile's user follows, or who follow
 * them, searchable by name; a row opens that user's profile.
 */
class UserListFragment : BaseFragment() {

    private lateinit var user: UserDetail
    /**
     * Defaults to the Following list. newInstance sets it before the fragment is added.
     */
    private var following = true

    /** The whole list, and the part of it that matches the search ([filterUserList]). */
    internal var items: List<UserHandle> = listOf()
    internal var filteredItems: MutableList<UserHandle> = mutableListOf()

    private var query = ""
    private var queryJob: Job? = null

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_user_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(EventBusLifecycle(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAppRestoring()) return

        items = usersOf(user)
        // A separate mutable copy, so changes to filteredItems never alter items.
        filteredItems = items.toMutableList()

        val list = view.findViewById<RecyclerView>(R.id.list)!!
        list.layoutManager = LinearLayoutManager(context)
        list.addItemDecoration(BottomBorderDecoration())
        list.adapter = ListAdapter()

        val searchView = view.findViewById<SearchView>(R.id.searchView)!!
        searchView.setIconifiedByDefault(false)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting does nothing more, because filtering already runs on every text
                // change.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null text counts as an empty query, which shows the whole list.
                query = newText ?: ""
                filter()
                return true
            }
        })
    }

    private fun usersOf(user: UserDetail): List<UserHandle> {
        return if (following) user.followingUsers else user.usersFollowingMe
    }

    private fun filter() {
        // A newer query replaces one still running.
        queryJob?.cancel()
        if (query.isBlank()) {
            // A blank query such as "  " skips the background job and shows every user at once.
            filteredItems = items.toMutableList()
            view?.findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        } else {
            // Copied so the job filters the text it was started for, even if query changes before
            // the job runs.
            val current = query
            queryJob = apiScope.launch { filterUserList(current) }
        }
    }

    /**
     * A follow or un-follow changes the app user's own following list, which this tab shows on the
     * app user's profile; other lists only redraw their follow buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowingEvent(event: FollowingEvent) {
        // Without a user there is no list to rebuild, so the event is ignored.
        if (!this::user.isInitialized) return
        if (user.isAppUser) {
            // On the app user's own profile the list is rebuilt from Session.user. filter then
            // reapplies the current query to the new list.
            user = Session.user
            items = usersOf(user)
        }
        // For other users' lists, items stay the same and filter runs again over them.
        filter()
    }

    override fun onPause() {
        // Cancels a pending search so it does not carry on while the fragment is paused.
        // filteredItems keeps whatever it last held.
        queryJob?.cancel()
        super.onPause()
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_user_list, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as UserListView).update(filteredItems[position])
            (holder.itemView as UserListView).setOnClickListener {
                ProfileActivity.open(it.context, filteredItems[position])
            }
        }

        override fun getItemCount() = filteredItems.size
    }

    companion object {
        /**
         * [following] true lists the users [user] follows, false the users who follow [user].
         * Arguments are not used, so the user is not restored if the system recreates the fragment.
         */
        fun newInstance(user: UserDetail, following: Boolean): UserListFragment {
            return UserListFragment().apply {
                this.user = user
                this.following = following
            }
        }
    }
}
