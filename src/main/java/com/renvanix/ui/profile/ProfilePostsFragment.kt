/*
 * Shows one user's discussion posts in a paged RecyclerView and keeps that list in step with user
 * updates and bus events. The list starts from the posts already held by the UserDetail given to
 * newInstance. Scrolling to the last row calls fetchPosts, and parseUserResponse then appends the
 * new page or replaces the list. loadingMore stops requests from overlapping, and hasMore stops
 * paging after a short page. DiscussionEvent and CommentEvent handlers run on the main thread and
 * change the list directly or trigger a delayed full reload.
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
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.UserRequest
import com.renvanix.api.response.UserResponse
import com.renvanix.events.CommentEvent
import com.renvanix.events.DiscussionEvent
import com.renvanix.global.CrashLog
import com.renvanix.model.Account
import com.renvanix.model.Discussion
import com.renvanix.model.FeedItem
import com.renvanix.model.Session
import com.renvanix.model.UserDetail
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.feeds.DiscussionDetailActivity
import com.renvanix.ui.feeds.FeedItemDiscussionView
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.EventBusLifecycle
import com.renvanix.util.Utils
import com.renvanix.viewmodel.UserViewModel

import kotlinx.android.synthetic.main.fragment_profile_posts.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Response

import timber.log.Timber

class ProfilePostsFragment : BaseFragment() {

    /**
     * Set only by newInstance, so creating the fragment any other way makes every read of it
     * throw.
     */
    private lateinit var user: UserDetail
    private val layoutResourceId = R.layout.fragment_profile_posts
    /**
     * Always replaced with a new list and never changed in place; the adapter reads it directly.
     */
    private var items: List<Discussion> = listOf()
    private var loadingMore = false
    /**
     * Start of the next page to request. It begins at the number of posts shown at first and grows
     * by PAGE_SIZE on every successful response, whatever the page size was: starting with 7
     * posts, one page later it is 27.
     */
    private var offset = 0
    private var emptyView: EmptyView? = null

    private var hasMore: Boolean = true

    /**
     * Only the first successful response copies the full user detail through updateFrom.
     */
    private var firstLoad: Boolean = true

    private lateinit var userModel: UserViewModel

    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added in onCreate rather than with the view, so the bus subscription follows the
        // fragment's lifecycle instead of the view's.
        lifecycle.addObserver(EventBusLifecycle(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view has a fresh stub, so a previously inflated EmptyView must not be
        // reused.
        emptyView = null

        // Scoped to the activity, so user results loaded elsewhere in the same activity also reach
        // onUserUpdated.
        userModel = ViewModelProvider(requireActivity()).get(UserViewModel::class.java)
        userModel.anyUserObserver.observe(viewLifecycleOwner, Observer {
            onUserUpdated(it)
        })

        val layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager
        list.addItemDecoration(BottomBorderDecoration())
        list.adapter = ListAdapter()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Load the next page once the last item becomes visible
                if (!loadingMore && hasMore && !items.isNullOrEmpty() && !loadingMore && layoutManager.findLastVisibleItemPosition() == items.size - 1) {
                    items.lastOrNull()?.let {
                        fetchPosts()
                    }
                }
            }
        })

        // The fragment shows the posts already held by user at first; the first request happens
        // only on scroll or on an event.
        items = user.myComments
        offset = items.size
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiscussionEvent(event: DiscussionEvent) {
        if (event.created) {
            items = items.toMutableList().apply {
                add(0, event.discussion)
            }
            list.adapter?.notifyItemInserted(0)
            checkEmptyState()
            list.smoothScrollToPosition(0)
        } else {

            // Finds the post by list equality; a post that is not shown is ignored.
            val pos = items.indexOf(event.discussion)
            if (pos < 0) {
                return
            }
            if (event.deleted) {
                items = items.toMutableList().apply {
                    removeAt(pos)
                }
                list.adapter?.notifyItemRemoved(pos)
            } else {
                // Any other change reloads from offset 0 after a 1000 ms delay rather than
                // patching the single row.
                Utils.runOnUiThread(activity, {
                    fetchPosts(true)
                }, 1000)

            }
        }
    }


    /**
     * Every comment event triggers the same delayed full reload, whichever discussion it belongs
     * to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        Utils.runOnUiThread(activity, {
            fetchPosts(true)
        }, 1000)
    }

    private fun onUserUpdated(it: Result<UserResponse>?) {
        val result = it?.getOrNull()
        result?.let {
            // Results for other users, from the shared ViewModel, are dropped.
            if (it.userDetail.id != user.id) return
            user = it.userDetail
            items = user.myComments
            list?.adapter?.notifyDataSetChanged()
            checkEmptyState()
        }
    }

    private fun fetchPosts(reload: Boolean = false) {
        if (loadingMore) return
        loadingMore = true
        if (reload) offset = 0
        apiScope.launch {
            // The first argument is true only when this profile is the signed-in account.
            val req = UserRequest(user.id == Account.get.id, "post", "follow", "daily_picks")
                .withPageSize(PAGE_SIZE).withOffset(offset) as UserRequest
            val res = try {
                ApiClient.user(user.id, req)
            } catch (e: Throwable) {
                Timber.e(e, "user")
                CrashLog.record(e)
                // loadingMore is cleared on the main thread so the scroll listener, which reads it
                // there, can retry.
                withContext(ApiScope.main) { loadingMore = false }
                return@launch
            }
            withContext(ApiScope.main) {
                try {
                    if (res.isSuccessful) {
                        parseUserResponse(reload, res)
                    } else {
                        loadingMore = false
                    }
                } catch (e: Throwable) {
                    Timber.e(e, "user")
                    CrashLog.record(e)
                    loadingMore = false
                }
            }
        }
    }

    private fun parseUserResponse(reload: Boolean, res: Response<UserResponse>) {
        if (firstLoad) {
            user.updateFrom(res.body()?.userDetail)
            firstLoad = false
        }

        val posts = res.body()?.userDetail?.myComments
        // A full page means more may exist: 20 posts keeps paging, 13 stops it.
        hasMore = (posts?.size ?: 0) == PAGE_SIZE
        // An empty page changes nothing, even on reload, so old posts stay visible.
        posts?.takeIf { it.isNotEmpty() }?.let { newItems ->
            items = (if (reload) mutableListOf() else items.toMutableList()).apply {
                // Each page is sorted newest first only within itself and then added after the
                // existing items.
                addAll(newItems.sortedByDescending { it.created })
            }
            list.adapter?.notifyDataSetChanged()
        }
        offset += PAGE_SIZE
        loadingMore = false
        checkEmptyState()
    }

    private fun checkEmptyState() {
        if (items.isNotEmpty()) {
            list.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        } else {

            // The stub is inflated once and reused by later empty checks.
            if (emptyView == null) {
                emptyView = emptyStub.inflate() as EmptyView
            }

            // An anonymous session viewing its own profile gets a sign-up prompt; otherwise the
            // text depends on whether this is the app user's profile.
            if (user.isAppUser && Session.isAnonymous) {
                emptyView?.setText("Create a profile to track discussions in the community")
                emptyView?.setButton(R.string.signup_btn, View.OnClickListener {
                    AuthActivity.openForAnonymous(context)
                })
            } else {
                if (user.isAppUser) {
                    emptyView?.setText("Make a post on a game to engage the community")
                } else {
                    emptyView?.setText(R.string.empty_otherprofilenoposts_lbl)
                }
            }

            list.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        }
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.view_feed_discussion, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as FeedItemDiscussionView).update(FeedItem(items[position]))
            (holder.itemView as FeedItemDiscussionView).setOnClickListener {
                // The position is read at click time because the bound position may be stale after
                // inserts or removals.
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    DiscussionDetailActivity.open(FeedItem(items[pos]), it.context)
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val TAG = "ProfilePostsFragment"

        /**
         * The only way user gets set, so the fragment must be created here.
         */
        fun newInstance(user: UserDetail): ProfilePostsFragment {
            return ProfilePostsFragment().apply {
                this.user = user
            }
        }
    }
}
