/*
 * Shows one chat thread as a reversed list of message rows and date separator rows, with the
 * newest message at position 0, the bottom of the screen. The companion open functions pack a
 * thread id, a title, a serialized thread or competition, or a recipient user id into the intent,
 * and onCreate reads them back. fetchMessages pages the thread from the server in background jobs,
 * and updateMessages merges a fetched thread into the local one and rebuilds every row. A sent
 * message is shown at once and then posted, and thread-list and do-not-disturb results from the
 * view model trigger a refetch.
 */
package com.renvanix.ui.social.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.request.ChatRequest
import com.renvanix.events.ChatMessageEvent
import com.renvanix.extensions.chatDate
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Comment
import com.renvanix.model.Competition
import com.renvanix.model.MessageThread
import com.renvanix.model.Session
import com.renvanix.model.UserHandle
import com.renvanix.persistence.ChatRepo
import com.renvanix.serialization.Serializer
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.util.Snack
import com.renvanix.util.Utils
import com.renvanix.viewmodel.ChatViewModel
import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.Minutes
import timber.log.Timber
import kotlin.math.abs

class ChatActivity : BaseToolbarActivity() {

    /**
     * Snaps its target to the end of the viewport; scrollIntoView reuses it for each smooth
     * scroll.
     */
    private lateinit var smoothScroller: LinearSmoothScroller

    /**
     * The single in-flight page fetch; fetchMessages cancels it before starting another, so only
     * the latest request keeps running.
     */
    private var job: Job? = null
    /**
     * Recipient for a chat that has no thread yet; 0 when not passed, and sent only while threadId
     * is blank.
     */
    private var userId = 0L
    /**
     * Local copy of the thread; fetchMessages does nothing while this is null, so a chat opened
     * without a serialized thread depends on loadChat or updateMessages to set it.
     */
    private var thread: MessageThread? = null
    private var competition: Competition? = null

    override val contentResource = R.layout.activity_chat

    /**
     * Stays true until the first onResume, so the first fetch loads the older page and may run
     * with a zero-size request.
     */
    private var firstLoad = true
    /**
     * Empty means the chat has no server thread yet, and messages are then addressed by userId.
     */
    var threadId : String = ""
    /**
     * Rows newest first to match the reversed layout: index 0 is drawn at the bottom and the last
     * index at the top.
     */
    private var items: MutableList<Item> = mutableListOf()
    private val model: ChatViewModel by viewModels()
    lateinit var layoutManager : LinearLayoutManager
    /**
     * Counts message rows only; date separators are excluded.
     */
    private val messagesLoaded : Int get() {
        return items.count { it is CommentItem }
    }

    companion object {

        private const val PAGE_SIZE = 50
        private const val intentTitle = "title"
        private const val intentThread = "thread"
        private const val intentThreadId = "tid"
        private const val intentUserId = "userId"
        private const val intentCompetition = "comp"

        /**
         * The title is built as name, newline, dates, and updateTitle later splits it into a title
         * and a subtitle. No thread is serialized, so onCreate loads the chat with loadChat.
         */
        @JvmStatic
        fun open(competition: Competition, context: Context) {
            val intent = Intent(context, ChatActivity::class.java).apply {
                putExtra(intentThreadId, competition.chatThreadId)
                putExtra(intentTitle, competition.name + "\n" + competition.datesDisplay)
                putExtra(intentCompetition, Serializer.toJson(competition))
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun open(thread: MessageThread, context: Context) {
            val intent = Intent(context, ChatActivity::class.java).apply {
                putExtra(intentThread, Serializer.toJson(thread))
                putExtra(intentThreadId, thread.id)
                putExtra(intentTitle, thread.title)
            }
            context.startActivity(intent)
        }

        /**
         * Anonymous sessions go to sign-in instead. Any other session reuses a stored thread with
         * exactly two tagged users that include this user; otherwise only the user id and name are
         * passed, so the first message is sent by recipient id.
         */
        @JvmStatic
        fun open(user: UserHandle, context: Context) {
            if (Session.isAnonymous) {
                return AuthActivity.openForAnonymous(context)
            }
            // reuse an existing one-to-one thread with this user if there is one
            val thread = ChatRepo.threads.find {
                it.taggedUsers.size == 2 && it.taggedUsers.contains(user)
            }
            if (thread != null) {
                return open(thread, context)
            }
            val intent = Intent(context, ChatActivity::class.java).apply {
                putExtra(intentUserId, user.id)
                putExtra(intentTitle, user.fullName)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model.threadsObserver.observe(this, { threadsUpdated(it) })
        model.doNotDisturbObserver.observe(this, { doNotDisturbUpdated(it) })
        threadId = intent.getStringExtra(intentThreadId).orEmpty()
        userId = intent.getLongExtra(intentUserId, 0L)
        thread = Serializer.fromJson(intent.getStringExtra(intentThread), MessageThread::class.java)
        competition = Serializer.fromJson(intent.getStringExtra(intentCompetition), Competition::class.java)
        // The extra can be missing, so a generic label is used then.
        val title = intent.getStringExtra(intentTitle) ?: getString(R.string.message_lbl)
        updateTitle(title)
        smoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_END
            }
        }
        // reverseLayout keeps index 0 at the bottom, which is why new rows are inserted at
        // position 0 and why the last index is the oldest row.
        layoutManager = LinearLayoutManager(this).apply {
            reverseLayout = true
        }
        list.layoutManager = layoutManager
        list.adapter = ListAdapter()
        messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // fetchMessages returns early while thread is null, so a chat opened without a serialized
        // thread loads its first page here instead.
        if (thread == null) {
            val request = ChatRequest(threadId, true).withPageSize(PAGE_SIZE).withOffset(0) as ChatRequest
            toolbar.showRefreshing()
            apiScope.launch {
                loadChat(request)
            }
        }
        buttonSend.setDoubleClickListener(View.OnClickListener { sendMessage() })
        messageInput.requestFocus()
    }

    /**
     * The first resume loads the older page; later resumes ask for messages past the known count,
     * to pick up anything that arrived while paused.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        fetchMessages(!firstLoad)
        firstLoad = false
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Delivered on the main thread and only between onResume and onPause, because registration
     * follows the resume and pause calls; it refetches only when the event's message equals this
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatMessageEvent(event: ChatMessageEvent) {
        Timber.e("onChatMessageEvent")
        if (event.message == thread) {
            fetchMessages(true)
        }
    }

    /**
     * A null value covers both failure and a missing result. On success the thread list is
     * reloaded, which reaches threadsUpdated and refreshes the local do-not-disturb list.
     */
    private fun doNotDisturbUpdated(result: Result<Boolean>) {
        val block = result.getOrNull()
        if (block != null) {
            Snack.show(if (block) "Chat Blocked" else "Chat Un-blocked")
            if (block) {
                Track.event(Event.ChatBlocked)
            }
            model.fetchThreads()
        } else {
            Snack.showError("There was an issue blocking this chat")
        }
    }

    /**
     * Copies only the do-not-disturb list onto the local thread so the block menu item reads the
     * current state; new messages are fetched even when the result failed.
     */
    private fun threadsUpdated(result: Result<List<MessageThread>>) {
        val newThread = result.getOrNull()?.find { it.id == thread?.id }
        if (newThread != null) {
            thread?.doNotDisturbUsers = newThread.doNotDisturbUsers
        }
        fetchMessages(true)
    }

    /**
     * For example "Cup\nMay 1" becomes title "Cup" and subtitle "May 1"; any text after a second
     * newline is dropped.
     */
    private fun updateTitle(title: String) {
        if (title.indexOf("\n") != -1) {
            val split = title.split("\n")
            toolbar.setTitle(split[0], split[1])
        } else {
            toolbar.setTitle(title)
        }
    }

    private fun sendMessage() {
        // A chat with no thread counts as two people, so one recipient is reported.
        val num = thread?.taggedUsers?.size ?: 2
        Track.event(Event.ChatMessageSent, mapOf(Property.numberOfRecipients to num - 1))
        val message = messageInput.text.toString()
        if (message.isBlank()) return
        val user = Session.user as UserHandle
        val time = DateTime.now()
        // The blank id marks the comment as unsent; updateMessages filters out blank ids, so this
        // local copy is replaced by the server's copy on the next merge.
        val comment = Comment(id = "", time = time, user = user, text = message)
        thread?.addMessage(comment)
        // Rows inserted at the top: the comment, plus a date row if it is at least 5 minutes from
        // the newest row. For example, a newest message at 10:00 and a send at 10:07 give a
        // 7-minute gap, so 2 rows are inserted.
        var itemCount = 1
        if (items.isNotEmpty()) {
            (items.first() as? CommentItem)?.let {
                val minutes = Minutes.minutesBetween(comment.time, it.time)
                if (abs(minutes.minutes) >= 5) {
                    items.add(0, DateItem(comment.time))
                    itemCount++
                }
            }
        }
        items.add(0, CommentItem(comment))
        list.scrollToPosition(0)
        list.adapter?.notifyItemRangeInserted(0, itemCount)
        // Exactly one of id and recipientId is non-null: the thread id when it exists, otherwise
        // the user id.
        val id = if (threadId.isBlank()) null else threadId
        val recipientId = if (threadId.isNotBlank()) null else userId
        apiScope.launch {
            sendChatMessage(id, recipientId, message)
        }
        messageInput.text.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.block) {
            // Blocks when the current user is not in the do-not-disturb list and unblocks when
            // they are; a null thread also counts as not listed, so it blocks.
            val block = thread?.doNotDisturbUsers?.find { it.id == Session.userId } == null
            model.doNotDisturb(threadId, block)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * New messages are requested from numberOfMessages onward. Older pages end where the loaded
     * messages begin. For example, a total of 120 with 50 loaded gives 70, so offset 20 and size
     * 50; a total of 80 with 50 loaded gives 30, so offset 0 and size 30.
     */
    private fun fetchMessages(loadNew: Boolean = false) {
        if (threadId.isEmpty()) return
        val thread = thread ?: return
        val pageSize: Int
        val offset: Int
        if (loadNew) {
            pageSize = PAGE_SIZE
            offset = thread.numberOfMessages
        } else {
            val actualOffset = thread.numberOfMessages - thread.messages.size
            if (actualOffset - PAGE_SIZE < 0) {
                pageSize = actualOffset
                offset = 0
            } else {
                pageSize = PAGE_SIZE
                offset = actualOffset - PAGE_SIZE
            }
            // Everything is already loaded once the size and offset are both 0; only the first
            // load still sends that request.
            if (!firstLoad && pageSize == 0 && offset == 0) return //no point doing anything here
        }
        // Cancelling means a new-message fetch can also stop a pending older-page fetch.
        job?.cancel()
        val request = ChatRequest(threadId, true).withPageSize(pageSize).withOffset(offset) as ChatRequest
        job = apiScope.launch {
            loadMessages(request, loadNew)
        }
    }

    /**
     * Remote messages are added to the set first, so when a local message is equal to a remote one
     * the remote copy is kept. Blank-id local messages are dropped and the rest are sorted oldest
     * first. A thread received while none is held is stored as it is, without that filter.
     */
    fun updateMessages(newThread: MessageThread, updateView: Boolean = false) {
        val thread = thread
        if (thread != null) {
            //grab the remote messages ignoring duplicates
            val set = LinkedHashSet(newThread.messages)
            set.addAll(thread.messages)
            this.thread?.messages = set.filter { it.id.isNotBlank() }.sortedBy { it.time }
        } else {
            this.thread = newThread
        }
        val newItems = this.thread?.messages?.map<Comment, Item> { CommentItem(it) }?.toMutableList() ?: mutableListOf()
        if (newItems.isNotEmpty()) {
            if (newItems.size > 1) {
                // Walking downward keeps inserts from shifting the indices still to be visited.
                // For example, times 10:00, 10:02 and 10:30 become a 10:00 date row, 10:00, 10:02,
                // a 10:30 date row, then 10:30.
                for (i in newItems.size - 1 downTo 1) {
                    val minutes = Minutes.minutesBetween(newItems[i].time, newItems[i - 1].time)
                    if (abs(minutes.minutes) >= 5) {
                        newItems.add(i, DateItem(newItems[i].time))
                    }
                }
            }
            //add the first timestamp
            newItems.add(0, DateItem(newItems[0].time))
        }
        // A net count that treats every added row as newest, so the animated insert at 0 is used
        // only when rows grew; otherwise the whole list is redrawn.
        val newItemCount = newItems.size - items.size
        items = newItems.reversed().toMutableList()
        if (updateView) {
            // The list follows new messages only when the newest row is already fully visible.
            if (isScrolledToBottom) {
                list.scrollToPosition(0)
            }
            if (newItemCount > 0) {
                list.adapter?.notifyItemRangeInserted(0, newItemCount)
            } else {
                list.adapter?.notifyDataSetChanged()
            }
        } else {
            list.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * View type 0 is a date row and 1 is a message row, matching the two layouts below.
     */
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val res = if (viewType == 0) {
                R.layout.view_message_time
            } else {
                R.layout.view_message
            }
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(this@ChatActivity).inflate(res, parent, false)
            ) {}
        }

        /**
         * The safe casts pick the binding from the root view, and the item cast in each line runs
         * only when its view cast succeeds. Binding the last index, the oldest row at the top,
         * asks for the previous page, which gives scroll-back paging.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? MessageView)?.update((items[position] as CommentItem).comment, competition)
            (holder.itemView as? TextView)?.text = ((items[position] as DateItem).dateTime).chatDate
            if (position == items.size - 1) {
                Timber.e("OnBind")
                fetchMessages(loadNew = false)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (items[position] is DateItem) 0 else 1
        }

        override fun getItemCount() = items.size

    }

    /**
     * Position 0 is the newest row, drawn at the bottom by the reversed layout.
     */
    private val isScrolledToBottom : Boolean
        get() = layoutManager.findFirstCompletelyVisibleItemPosition() == 0

    private fun scrollToBottom() {
        Utils.runOnUiThread(this, Runnable { scrollIntoView(0) }, 500)
    }

    private fun scrollIntoView(position: Int) {
        smoothScroller.targetPosition = position
        layoutManager.startSmoothScroll(smoothScroller)
    }

    /**
     * Equality and hash follow the wrapped comment, so two rows for the same comment compare
     * equal.
     */
    inner class CommentItem(val comment: Comment) : Item {

        override val time: DateTime get() {
            return comment.time
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as CommentItem
            return comment == other.comment
        }

        override fun hashCode(): Int {
            return comment.hashCode()
        }

    }

    /**
     * Equality compares the instant with isEqual, so two times for the same moment in different
     * zones count as equal.
     */
    inner class DateItem(val dateTime: DateTime) : Item {

        override val time: DateTime = dateTime

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as DateItem
            return dateTime.isEqual(other.dateTime)
        }

        override fun hashCode(): Int {
            return dateTime.hashCode()
        }

    }

    /**
     * time is what the 5-minute gap checks compare between neighbouring rows.
     */
    interface Item {
        val time: DateTime
    }

}
