/*
 * Shows the discussion thread for one feed item as a list: a header row for the discussion, then
 * one row per comment, refreshed from the API. The item comes in through a companion field that
 * open() sets before starting the activity, and onCreate finishes at once if that field is null.
 * Fetches run on create, on each resume, on pull-to-refresh and on each CommentEvent. Each
 * successful response replaces feedItem.discussion and the comment list on the main thread and
 * rebinds the whole list. EventBus registration lasts from onStart to onStop, and a deletion event
 * for this discussion closes the screen.
 */
package com.renvanix.ui.feeds

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.legacy.responses.DiscussionResponse
import com.renvanix.events.CommentEvent
import com.renvanix.events.DiscussionEvent
import com.renvanix.model.Comment
import com.renvanix.model.FeedItem
import com.renvanix.model.FeedItemType
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.post.PostCommentActivity
import com.renvanix.util.Snack
import com.renvanix.util.Utils

import kotlinx.android.synthetic.main.activity_discussion_detail.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class DiscussionDetailActivity: BaseToolbarActivity() {

    companion object {
        // Handed over from open() through this field instead of the intent
        private var initialFeedItem: FeedItem? = null

        @JvmStatic
        fun open(feedItem: FeedItem, context: Context) {
            // The item stays in this static field after the launch, and onCreate reads it whenever
            // an instance is created.
            initialFeedItem = feedItem
            context.startActivity(Intent(context, DiscussionDetailActivity::class.java))
        }
    }

    override val contentResource: Int
        get() = R.layout.activity_discussion_detail

    private lateinit var smoothScroller: SmoothScroller
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var feedItem: FeedItem
    internal var comments: MutableList<Comment> = mutableListOf()
    internal var initialLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When isAppRestoring() reports true, this returns before feedItem, layoutManager and
        // smoothScroller are assigned.
        if (isAppRestoring()) {
            return
        }
        if (initialFeedItem != null) {
            feedItem = initialFeedItem!!
            // Seeds the rows with the comments already carried by the item, so they show before
            // the first fetch returns; an item without a discussion gives only the header row.
            comments = feedItem.discussion?.comment?.responses?.toMutableList() ?: mutableListOf()
        } else {
            finish()
            return
        }

        toolbar.setTitle(R.string.comments_lbl)
        smoothScroller = SmoothScroller()
        layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.adapter = ListAdapter()
        writeComment.setOnClickListener {
            PostCommentActivity.open(feedItem, this)
        }
        refreshLayout.setOnRefreshListener {
            fetchDiscussion()
        }

        fetchDiscussion()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so events posted while the screen is stopped are
        // not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        Timber.e("onResume")
        // Runs on every return to the screen, including the first resume right after onCreate's
        // fetch, and it also picks up comments posted from PostCommentActivity.
        fetchDiscussion()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_discussion, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // With a discussion present, exactly one of the two do-not-disturb items is visible;
        // without one, both are hidden.
        if (feedItem.discussion != null) {
            menu?.findItem(R.id.menu_dnd)?.isVisible = !feedItem.discussion!!.currentUserIsDoNotDisturb()
            menu?.findItem(R.id.menu_remove_dnd)?.isVisible = feedItem.discussion!!.currentUserIsDoNotDisturb()
        } else {
            menu?.findItem(R.id.menu_dnd)?.isVisible = false
            menu?.findItem(R.id.menu_remove_dnd)?.isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_dnd -> doNotDisturb(true)
            R.id.menu_remove_dnd -> doNotDisturb(false)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun doNotDisturb(
        enable: Boolean
    ) {
        val discussion = feedItem.discussion
        if (discussion != null) {
            // The request runs on apiScope and the UI work switches to the main dispatcher.
            // updateWith changes the shared discussion object in place before other subscribers
            // are told through DiscussionEvent. This activity's own handler ignores that event
            // because deleted is false.
            apiScope.launch {
                val response = ApiClient.discussionDND(discussion, enable)
                val newDiscussion = response.body()
                withContext(ApiScope.main){
                    if (newDiscussion != null) {
                        discussion.updateWith(newDiscussion)
                        EventBus.getDefault().post(
                            DiscussionEvent(discussion, created = false, deleted = false)
                        )
                        Snack.show(if (enable) R.string.popup_notificationsturnedoff_lbl else R.string.popup_notificationsturnedon_lbl)
                    } else {
                        Snack.showError("There was an issue updating notifications for this post")
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiscussionEvent(event: DiscussionEvent) {
        // Reacts only to deletion of the discussion shown here; other discussion events are
        // ignored.
        if (event.deleted && event.discussion.id == feedItem.discussion?.id) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        Timber.e("onCommentEvent ${event.comment}")
        // Refetches on any comment event, whichever discussion the comment belongs to.
        fetchDiscussion()
    }

    inner class SmoothScroller: LinearSmoothScroller(this@DiscussionDetailActivity) {
        override fun getVerticalSnapPreference(): Int {
            // Aligns the bottom of the target row with the bottom of the list instead of scrolling
            // it to the top.
            return LinearSmoothScroller.SNAP_TO_END
        }
    }

    private fun fetchDiscussion() {
        // The id is taken from the discussion first, then the pick, then the parlay; with none of
        // these, the request is built from the whole feed item. The id-based request passes 100.
        val id = feedItem.discussion?.id ?: feedItem.pick?.discussionId ?: feedItem.parlay?.discussionId
        apiScope.launch {
            val response = if (id == null) {
                ApiClient.discussion(item = feedItem)
            } else {
                ApiClient.discussion(id, 100)
            }
            // Called from apiScope's context, so feedItem.discussion is assigned before the switch
            // to main. The refresh spinner is cleared whether or not a discussion came back.
            updateFromResponse(response.body())
            withContext(ApiScope.main){
                refreshLayout?.isRefreshing = false
            }
        }

    }

    internal suspend fun updateFromResponse(res: DiscussionResponse?) {
        if (res?.discussion != null) {
            feedItem.discussion = res.discussion!!
            withContext(ApiScope.main) {
                // Rebinds the visible header view directly, on top of the full
                // notifyDataSetChanged below.
                val firstItemView = layoutManager.findViewByPosition(0)
                (firstItemView as? FeedItemDiscussionView)?.update(feedItem, true)
                comments = res.discussion!!.comment.responses.toMutableList()
                list.adapter?.notifyDataSetChanged()
                // Scrolls once per activity instance, one second after the first successful load.
                // comments.size is the last adapter position because the header takes position 0:
                // with 3 comments there are 4 rows and the last index is 3.
                if (initialLoad) {
                    initialLoad = false
                    Utils.runOnUiThread(this@DiscussionDetailActivity, Runnable {
                        scrollIntoView(comments.size)
                    }, 1000)
                }
            }
        }
    }

    internal fun scrollIntoView(position: Int) {
        smoothScroller.targetPosition = position
        layoutManager.startSmoothScroll(smoothScroller)
    }

    override fun logViewEvent() {
        EventOld.log("Discussion", mapOf(
            Pair("type", when {
                // Checked in order: a discussion wins over a pick, and anything else is logged as
                // "post".
                feedItem.discussion != null -> "notification"
                feedItem.pick != null || FeedItemType.Pick == feedItem.type -> "pick"
                else -> "post"
            })
        ))
    }

    internal inner class ListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // Position 0 is the discussion header (type 0), and every later position is a comment
            // (type 1).
            return if (position == 0) 0 else 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Binding works only if each inflated layout's root view is a FeedItemDiscussionView
            // or a DiscussionCommentView.
            return object: RecyclerView.ViewHolder(
                LayoutInflater.from(this@DiscussionDetailActivity)
                    .inflate(
                        if (viewType == 0) R.layout.view_feed_discussion else R.layout.view_feed_discussion_comment,
                        parent,
                        false)
            ) {}
        }

        override fun getItemCount(): Int {
            // One extra row for the header, so an empty comment list still shows the discussion.
            return comments.size + 1
        }

        /**
         * Comment rows are offset by one for the header. The background depends on the row's
         * place: with 3 comments (itemCount 4), position 1 gets top, 2 gets middle and 3 gets
         * bottom, and a lone comment gets the single panel.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? FeedItemDiscussionView)?.update(feedItem, true)
            (holder.itemView as? DiscussionCommentView)?.update(comments[position - 1], when {
                comments.size == 1 -> R.drawable.white_panel_single
                position == 1 -> R.drawable.white_panel_top
                position == itemCount - 1 -> R.drawable.white_panel_bottom
                else -> R.drawable.white_panel_middle
            })
        }

    }
}
