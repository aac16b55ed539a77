/*
 * Lists the tracked and recently tracked users in a RecyclerView with pinned section headers, or
 * shows an empty-state view with a button to the Pickers tab when both lists are empty.
 * onViewCreated registers for events, attaches the sticky layout manager and the adapter to the
 * shared items list, and then builds the list. Each TrackedUserEvent rebuilds it. updateView reads
 * TrackedUsersManager, builds the headers and the user rows sorted by name, and passes them to
 * setItems. The adapter and the sticky handler both read items directly, so items must be replaced
 * before the adapter is notified.
 */
package com.renvanix.ui.onsidePlus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.renvanix.R
import com.renvanix.events.TrackedUserEvent
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.UserDetail
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.EventBusLifecycle
import com.renvanix.util.TrackedUsersManager
import kotlinx.android.synthetic.main.fragment_tracked_user_list.*
import kotlinx.android.synthetic.main.view_onside_plus_pick_header.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TrackedUserListFragment : BaseFragment() {

    override fun getLayoutResourceId(): Int = R.layout.fragment_tracked_user_list

    interface Item
    /**
     * Header implements StickyHeader so StickyLayoutManager can pin it. The tracked section passes
     * an empty status, and the recently tracked section leaves it null.
     */
    inner class Header(val label: String, val status: String? = null) : Item, StickyHeader
    inner class UserItem(val user: UserDetail) : Item

    /**
     * Shared by the adapter and the StickyHeaderHandler. It is only ever replaced as a whole list,
     * never changed in place, so both always see the same snapshot.
     */
    private var items: List<Item> = listOf()

    private var emptyView: EmptyView? = null

    /**
     * An old list of three items [Header, A, B] replaced by a new list of two items [A, B] counts
     * as dropping the header, so only position 0 is removed. Any other change falls back to a full
     * refresh.
     */
    private fun setItems(value: List<Item>) {
        // Exactly one item fewer with a different first item: the leading header was dropped
        val removingHeader = items.size - 1 == value.size && items.firstOrNull() != value.firstOrNull()

        items = value

        if (removingHeader) {
            userList.adapter?.notifyItemRemoved(0)
        } else {
            userList.adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onTrackedUserEvent only fires once this fragment is subscribed to the bus, and
        // EventBusLifecycle is given the fragment as a lifecycle observer for that.
        lifecycle.addObserver(EventBusLifecycle(this))

        // The handler returns the current items, so headers are found by their StickyHeader marker
        // in whatever list is live.
        userList.layoutManager = StickyLayoutManager(activity, object : StickyHeaderHandler {
            override fun getAdapterData(): List<*> = items
        })
        userList.addItemDecoration(BottomBorderDecoration(true))
        userList.adapter = ListAdapter()

        // Any empty view inflated earlier belonged to the previous view hierarchy. Clearing it
        // makes updateView inflate the new stub again.
        emptyView = null
        updateView()
    }

    private fun updateView() {
        val items = mutableListOf<Item>()

        // The tracked section comes first, and its header sits at index 0, which is the case
        // setItems checks for.
        if (TrackedUsersManager.trackedUsers.isNotEmpty()) {
            items.add(0, Header("Tracked Users", ""))
            items.addAll(TrackedUsersManager.trackedUsers.sortedBy { it.fullName }.map { UserItem(it) })
        }

        if (TrackedUsersManager.recentlyTrackedUsers.isNotEmpty()) {
            items.add(Header("Recently Tracked"))
            items.addAll(TrackedUsersManager.recentlyTrackedUsers.sortedBy { it.fullName }.map { UserItem(it) })
        }

        setItems(items)
        userList.adapter?.notifyDataSetChanged()

        // The stub is inflated at most once per view hierarchy. After that, the empty view is only
        // shown or hidden.
        if (items.isEmpty()) {
            if (emptyView == null) {
                emptyView = userEmptyStub.inflate() as EmptyView
                emptyView?.setText("Track the community and get an edge.\n\nView the leader board and track top pickers now.")
                emptyView?.setButton("View Top Pickers") {
                    BaseTabBarActivity.openTab(TabBarItem.Pickers, it.context)
                }
            }
            emptyView?.isVisible = true
        } else {
            emptyView?.isVisible = false
        }
    }

    /**
     * Runs on the main thread because updateView touches views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrackedUserEvent(event: TrackedUserEvent) {
        updateView()
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 1 is a header and anything else is a user row. This must agree with
            // getItemViewType.
            val layoutId = when (viewType) {
                1 -> R.layout.view_onside_plus_pick_header
                else -> R.layout.view_tracked_user_row
            }

            // A plain holder. Binding finds child views through itemView each time.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            if (item is UserItem) {
                (holder.itemView as TrackedUserRowView).update(item.user)

                holder.itemView.setDoubleClickListener(View.OnClickListener {
                    // The hosting activity must be an OnsidePlusTabActivity, or this cast throws
                    // when the row is double-clicked.
                    TrackedUserDetailActivity.openFrom(activity as OnsidePlusTabActivity, item.user, holder.itemView as TrackedUserRowView)
                })
            } else if (item is Header) {
                (holder.itemView as? FrameLayout)?.let { headerView ->
                    headerView.labelView.text = item.label
                    // Header binding only happens when the inflated root is a FrameLayout.
                    // Otherwise the header keeps its layout text.
                    headerView.statusView.text = item.status
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return if (item is Header) {
                1
            } else {
                0
            }
        }
    }
}
