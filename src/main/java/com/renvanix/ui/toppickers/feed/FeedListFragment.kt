/*
 * Shows a newest-first, paged feed of discussion items in a RecyclerView, loads pages from the API
 * and reloads on discussion and comment events. fetchFeed runs the request on apiScope, switches
 * to ApiScope.main and passes results to updateFeed, which merges them into the shared items list
 * and switches between the list and the empty state. The loadingMore flag blocks new fetches while
 * a page request is in flight, and hasMore tells the scroll listener whether another page can
 * exist. Event handlers only run between onStart and onStop, while the fragment is registered with
 * EventBus.
 */
package com.renvanix.ui.toppickers.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.FeedListRequest
import com.renvanix.events.CommentEvent
import com.renvanix.events.DiscussionEvent
import com.renvanix.model.FeedItem
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.feeds.DiscussionDetailActivity
import com.renvanix.ui.feeds.FeedDelegate
import com.renvanix.ui.feeds.FeedItemDiscussionView
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.post.NewPostActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.renvanix.util.Utils

import kotlinx.android.synthetic.main.fragment_feedlist.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

import timber.log.Timber

class FeedListFragment : BaseFragment() {

    companion object {

        private const val TAG = "FeedListFragment"

        /**
         * A response with exactly this many items sets hasMore, so 20 items allow another page and
         * 13 do not.
         */
        private const val pageSize = 20

        /**
         * type and delegate are lateinit fields set directly here, so instances must come from
         * this factory before onViewCreated triggers a fetch that reads type.
         */
        fun newInstance(type: FeedListType, delegate: FeedDelegate): FeedListFragment {
            val fragment = FeedListFragment()
            fragment.type = type
            fragment.delegate = delegate
            return fragment
        }
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_feedlist

    internal var hasMore: Boolean = false
    internal var items = listOf<FeedItem>()
    private var loadingMore: Boolean = false
    private lateinit var type: FeedListType
    private lateinit var delegate: FeedDelegate
    private lateinit var adapter: FeedListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private var emptyView: EmptyView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view hierarchy means any previously inflated empty view belonged to the old one,
        // so it is cleared and re-inflated from the stub on demand.
        emptyView = null
        layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager
        list.addItemDecoration(BottomBorderDecoration())
        adapter = FeedListAdapter()
        list.adapter = adapter

        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!hasMore || items.isEmpty() || loadingMore)
                    return
                // Paging starts once the last item is visible, using its modified time as the
                // cursor: with 20 items, position 19 showing calls fetchFeed with the modified
                // time of items[19].
                if (layoutManager.findLastVisibleItemPosition() == items.size - 1) {
                    Timber.e("onScroll ${items.last().getModified()}")
                    fetchFeed(items.last().getModified())
                }
            }
        })
        refreshLayout.setOnRefreshListener {
            Timber.e("onRefresh")
            fetchFeed()
        }
        // The first load is delayed by 750 ms instead of running immediately.
        Utils.runOnUiThread(this.activity, {
            Timber.e("onLoad")
            fetchFeed()
        }, 750)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiscussionEvent(event: DiscussionEvent) {
        if (event.created) {
            // items is a read-only List, so every change builds a new list and reassigns it before
            // notifying the adapter.
            items = items.toMutableList().apply { add(0, FeedItem(event.discussion)) }
            list.adapter?.notifyItemInserted(0)
            list.smoothScrollToPosition(0)
        } else {
            val discussion = items.firstOrNull { it.discussion?.id == event.discussion.id }
            if (discussion != null) {
                // The index from the same list keeps the adapter notification aligned with the
                // removed entry.
                val index = items.indexOf(discussion)
                if (index < 0)
                    return
                if (event.deleted) {
                    items = items.toMutableList().apply { removeAt(index) }
                    list.adapter?.notifyItemRemoved(index)
                } else {
                    // Edits to a known discussion reload the first page after one second rather
                    // than patching the item in place.
                    Utils.runOnUiThread(this.activity, {
                        Timber.e("onDiscussionEvent")
                        fetchFeed()
                    }, 1000)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        Utils.runOnUiThread(this.activity, {
            Timber.e("onCommentEvent")
            fetchFeed()
        }, 1000)
    }

    private fun fetchFeed(before: DateTime? = null) {
        if (loadingMore)
            return
        // Only paging calls pass a cursor, so a refresh leaves loadingMore false and updateFeed
        // merges results at the top instead of appending.
        loadingMore = before != null
        (this.activity as? BaseToolbarActivity)?.toolbar?.showRefreshing()
        apiScope.launch {
            val request = FeedListRequest()
                    .withBefore(before)
                    .withGameConsensus(true)
                    .withPageSize(pageSize) as FeedListRequest
            val res = ApiClient.feed(type, request)
            withContext(ApiScope.main) {
                if (res.isSuccessful) {
                    val items = res.body()?.feedItems ?: listOf()
                    updateFeed(items)
                } else {
                    Snack.showError("There was an issue getting the feed")
                    // A failed request stops scroll paging until a later successful response
                    // recomputes hasMore.
                    hasMore = false
                }
                (activity as? BaseToolbarActivity)?.toolbar?.hideRefreshing()
                refreshLayout?.setRefreshing(false)
                // Cleared only after updateFeed, so a page response is still seen as a page load
                // and appended.
                loadingMore = false
            }
        }
    }

    internal fun updateFeed(resItems: List<FeedItem>) {
        // Computed before the empty check, so an empty response also turns paging off.
        hasMore = resItems.size == pageSize
        if (resItems.isEmpty()) {
            checkEmptyState()
            return
        }
        val newItems = resItems.sortedByDescending { it.getModified() }
        // Page loads and the first load append the sorted results after the current items.
        if (loadingMore || items.isEmpty()) {
            items = items.toMutableList().apply { addAll(newItems) }
            adapter.notifyDataSetChanged()
        } else {
            items = items.toMutableList().apply {
                // removeAll depends on FeedItem equality; matching entries are dropped and
                // reinserted at the top, while items missing from the response stay below.
                removeAll(newItems)
                addAll(0, newItems)
            }
            // Re-fetched entries may have moved from anywhere in the list, so the whole list is
            // reported as changed.
            adapter.notifyDataSetChanged()
        }
        checkEmptyState()
    }

    private fun checkEmptyState() {
        if (items.isNotEmpty()) {
            emptyView?.visibility = View.GONE
            list.visibility = View.VISIBLE
        } else {
            if (emptyView == null)
                // The stub can be inflated only once, so the inflated view is kept and reused on
                // later calls.
                emptyView = view?.findViewById<ViewStub>(R.id.emptyState)?.inflate() as? EmptyView
            emptyView?.apply {
                // The message differs depending on whether the user follows anyone.
                setText(if (Session.user.isFollowingAnyone()) R.string.empty_myfeedpostfollow_lbl else R.string.empty_myfeed_lbl)
                setButton(R.string.post_btn) {
                    activity?.let { NewPostActivity.open(it) }
                }
                setSecondButton(R.string.invitefriends_lbl) {
                    activity?.let { AppDialog.inviteFriends(it) }
                }
            }?.visibility = View.VISIBLE
            list.visibility = View.GONE
        }
    }

    inner class FeedListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every row uses the same discussion layout, since there is only one view type.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_feed_discussion, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? FeedItemDiscussionView)?.update(items[position], false)
            holder.itemView.setOnClickListener {
                // The position is read at click time because inserts and removals shift rows after
                // binding.
                val pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION || pos >= items.size)
                    return@setOnClickListener
                // Items without a discussion are ignored on click.
                if (items[pos].discussion == null)
                    return@setOnClickListener
                context?.let { DiscussionDetailActivity.open(items[pos], it) }
            }
        }

        override fun getItemCount() = items.size
    }
}
