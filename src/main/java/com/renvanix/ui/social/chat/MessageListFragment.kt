/*
 * Lists the user's chat threads from the fragment-scoped ChatViewModel and fetches them again on
 * resume and on every chat message event. The cached model.threads are drawn first. Each result
 * posted to threadsObserver either replaces the list or, on failure, shows an error while the old
 * list stays. Rows open the chosen thread, and the button opens a new chat.
 */
package com.renvanix.ui.social.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.events.ChatMessageEvent
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.MessageThread
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.EventBusLifecycle
import com.renvanix.util.Snack
import com.renvanix.viewmodel.ChatViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Messages tab: the user's chat threads, newest activity as the server orders them, and a
 * button to start a new message.
 */
class MessageListFragment : BaseFragment() {

    private lateinit var model: ChatViewModel
    private var threads: List<MessageThread> = listOf()

    override fun getLayoutResourceId(): Int = R.layout.fragment_message_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life, so a message arriving on another tab still
        // refreshes the list.
        lifecycle.addObserver(EventBusLifecycle(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, not the activity, so its cached threads last only as long as
        // the fragment.
        model = ViewModelProvider(this).get(ChatViewModel::class.java)

        requireView().findViewById<RecyclerView>(R.id.list)!!.apply {
            layoutManager = LinearLayoutManager(view.context)
            addItemDecoration(BottomBorderDecoration())
            adapter = ListAdapter()
        }
        requireView().findViewById<View>(R.id.buttonNewMessage)!!.setDoubleClickListener(View.OnClickListener {
            NewChatActivity.open(it.context)
        })

        // Observed with the view's lifecycle, so results that arrive after the view is destroyed
        // are not delivered.
        model.threadsObserver.observe(viewLifecycleOwner) { result ->
            val newThreads = result.getOrNull()
            if (newThreads != null) {
                updateThreads(newThreads)
            } else {
                Snack.showError("There was an issue loading your messages")
            }
        }

        // The cached threads show at once; the fetch replaces them when it returns.
        updateThreads(model.threads)
    }

    override fun onResume() {
        super.onResume()
        // Every return to the screen fetches again, so threads changed elsewhere show up.
        model.fetchThreads()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatMessageEvent(@Suppress("UNUSED_PARAMETER") event: ChatMessageEvent) {
        // Registration starts in onCreate, so events can arrive before onViewCreated sets model.
        // Those events are dropped, and onResume fetches anyway.
        if (this::model.isInitialized) model.fetchThreads()
    }

    private fun updateThreads(newThreads: List<MessageThread>) {
        threads = newThreads
        // view is null once the view is destroyed. The threads are still stored and are drawn once
        // a new view and adapter exist.
        view?.findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_message_list_item, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val thread = threads[position]
            (holder.itemView as MessageListView).thread = thread
            holder.itemView.setDoubleClickListener(View.OnClickListener {
                // Captures the thread bound to this row, so a tap opens that thread even if
                // threads is replaced later.
                ChatActivity.open(thread, it.context)
            })
        }

        override fun getItemCount() = threads.size
    }
}
