/*
 * Lets a signed-in user tag mutual followers in a search field, then either start a chat with them
 * or invite them to a competition. The companion launchers send anonymous sessions to the auth
 * screen, and a Competition passed as a JSON extra switches the screen into invite mode. Each edit
 * to the search field first drops any tag whose text was changed. The candidates are then filtered
 * by the loose text after the last tag, and tapping a list row adds a new tag. The send button
 * collects the user ids from the tag spans and calls ApiClient; after the call it opens the new
 * chat thread, or shows a snack and closes.
 */
package com.renvanix.ui.social.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.model.Competition
import com.renvanix.model.Session
import com.renvanix.model.UserDetail
import com.renvanix.model.UserHandle
import com.renvanix.serialization.Serializer
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.global.RenvanixEditText
import com.renvanix.ui.global.UserComposeSpan
import com.renvanix.ui.global.UserListView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewChatActivity : BaseToolbarActivity() {

    companion object {

        /**
         * Extra key for the competition, serialized to JSON by openForCompetitionInvite and parsed
         * back in onCreate.
         */
        private const val intentCompetition = "competition"

        fun open(context: Context) {
            if (Session.isAnonymous) {
                AuthActivity.openForAnonymous(context)
                return
            }

            context.startActivity(Intent(context, NewChatActivity::class.java))
        }

        /**
         * Same anonymous redirect as open, but it also attaches the competition so the screen
         * starts in invite mode.
         */
        fun openForCompetitionInvite(context: Context, competition: Competition) : Unit{
            if (Session.isAnonymous) {
                AuthActivity.openForAnonymous(context)
                return
            }
            val intent =Intent(context, NewChatActivity::class.java)
            intent.putExtra(intentCompetition, Serializer.toJson(competition))
            context.startActivity(intent)
        }
    }

    var competition: Competition? = null
    override val contentResource: Int = R.layout.activity_chat_new
    private var cursorPosition = 0
    private var previousCursorPosition = -2
    /**
     * Background filter job; it is cancelled before each new filter and in onPause, so an older
     * result cannot overwrite a newer one.
     */
    private var queryJob : Job? = null

    /**
     * Full candidate list, set once in onCreate; filteredItems is the subset that the adapter
     * actually shows.
     */
    var items : List<UserHandle> = listOf()

    var filteredItems : List<UserHandle> = listOf()

    /**
     * Invite mode depends only on whether a competition came in with the intent, so onCreate must
     * parse it before anything reads this.
     */
    private val forCompetitionInvite: Boolean
        get() {
            return competition != null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.useLightTheme()

        competition = Serializer.fromJson(intent.getStringExtra(intentCompetition), Competition::class.java)
        toolbar.setTitle(if (forCompetitionInvite) R.string.invitefriends_lbl else R.string.newmessage_lbl)

        if (forCompetitionInvite){
            findViewById<AppCompatEditText>(R.id.messageInput)!!.setText(getString(R.string.pools_onsideinvitetext_lbl))
            findViewById<TextView>(R.id.buttonSend)!!.setText(R.string.invite_btn)
            toolbar.setTitle(R.string.invitefriends_lbl)
        }
        else
        {
            toolbar.setTitle(R.string.newmessage_lbl)
        }

        // Filter friends against those that are already on the competition.
        val friends = Session.user.followingUsers.toSet().intersect(Session.user.usersFollowingMe.toSet()).toMutableList()
        // For example, following {A, B, C} and followers {B, C, D} give friends {B, C}; if C is
        // active or pending in the competition, only B is left.
        competition?.let {
            friends.removeAll(it.activeUsers.map{e -> e.userHandle})
            friends.removeAll(it.pendingUsers.map{e -> e.userHandle})
        }

        items =  friends.toList()
        // filteredItems starts as the whole list, so every friend is shown before anything is
        // typed.
        filteredItems =  friends.toMutableList()

        findViewById<RenvanixEditText>(R.id.searchView)!!.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                cursorPosition = findViewById<RenvanixEditText>(R.id.searchView)!!.selectionEnd
                // Removing a tag edits the Editable from inside afterTextChanged, which calls this
                // watcher again, and that nested call does the filtering; returning here stops a
                // second pass over the same text.
                if(checkDeletingSpan())
                    return
                filterList(editable)
                previousCursorPosition = cursorPosition
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<RenvanixEditText>(R.id.searchView)!!.setSelectionChangedListener(object : RenvanixEditText.SelectionChangedListener {
            override fun onSelectionChanged(start: Int, end: Int) {
                val editText = findViewById<RenvanixEditText>(R.id.searchView)!!
                val editable = editText.text
                editable?.let{ s ->
                    s.getSpans(start, start, UserComposeSpan::class.java)?.firstOrNull()
                }
            }
        })

        findViewById<RecyclerView>(R.id.list)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list)!!.adapter = ListAdapter()
        findViewById<RecyclerView>(R.id.list)!!.addItemDecoration(BottomBorderDecoration())

        // Focusing the message box hides the suggestions with INVISIBLE, which keeps their layout
        // space; focusing the search field shows them again.
        findViewById<AppCompatEditText>(R.id.messageInput)!!.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    findViewById<RecyclerView>(R.id.list)!!.visibility = View.INVISIBLE
                }
            }
        }

        findViewById<RenvanixEditText>(R.id.searchView)!!.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    findViewById<RecyclerView>(R.id.list)!!.visibility = View.VISIBLE
                }
            }
        }

        // One button serves both modes; the mode is chosen at click time from
        // forCompetitionInvite.
        findViewById<TextView>(R.id.buttonSend)!!.setOnClickListener {
            if (forCompetitionInvite) inviteToCompetition()
            else sendMessage()
        }
    }

    /**
     * Returns the largest end offset of all tag spans, which is where the free query text begins,
     * or 0 when there are no tags.
     */
    private fun getEndOfSpans() : Int{
        val editText= findViewById<RenvanixEditText>(R.id.searchView)!!
        val editable = editText.text
        var result = 0
        editable?.let{
            result = it.getSpans(0, it.length, UserComposeSpan::class.java)?.map { span -> it.getSpanEnd(span) }?.maxOrNull() ?: 0
        }
        return result
    }

    // Removes a tag as a whole once its text no longer matches the tagged user's name.
    private fun checkDeletingSpan() : Boolean{
        val editText= findViewById<RenvanixEditText>(R.id.searchView)!!
        val editable = editText.text
        var result = false
        editable?.let{ s ->
            s.getSpans(0, s.length, UserComposeSpan::class.java)?.forEach {
                val spanStart = s.getSpanStart(it)
                val spanEnd = s.getSpanEnd(it)
                // A tag is valid only while its text is exactly the user's full name with one
                // space on each side. A backspace over the trailing space, for example, breaks the
                // match and deletes the whole tag. The cursor then moves to the end, and the
                // method returns true after the first removal; otherwise it stays false.
                if (s.subSequence(spanStart, spanEnd).toString() != " ${it.user.fullName} "){
                    s.removeSpan(it)
                    s.delete(spanStart, spanEnd)
                    findViewById<RenvanixEditText>(R.id.searchView)!!.setSelection(s.length)
                    return true
                }
            }
        }
        return result
    }

    /**
     * Puts the new tag right after the last existing tag. The replace wipes any query typed after
     * it, so typing "jo" and tapping a row swaps "jo" for the tag. A trailing space is added and
     * the cursor moves to the end, ready for the next query.
     */
    internal fun insertTag(user: UserHandle){
        val span = user.toComposeSpan()
        val start = getEndOfSpans()
        val editText= findViewById<RenvanixEditText>(R.id.searchView)!!
        val editable = editText.text
        editable?.let {
            it.insert(start, " ")
            it.replace(start + 1, it.length, span)
            findViewById<RenvanixEditText>(R.id.searchView)!!.requestFocus()
            it.insert(it.length, " ")
            findViewById<RenvanixEditText>(R.id.searchView)!!.setSelection(it.length)
        }
    }

    private fun filterList(editable: Editable?) {
        queryJob?.cancel()
        // With no candidates the method returns before touching the bottom bar, so the bar keeps
        // whatever visibility it had.
        if (items.isEmpty()) return
        val end = getEndOfSpans()
        // The message bar appears only once at least one tag exists, since getEndOfSpans is 0 with
        // no tags.
        findViewById<MessageBarView>(R.id.bottomBar)!!.visibility = if( end > 0) View.VISIBLE else View.GONE
        val currentQuery = (editable?.toString() ?: "")
        var query = ""
        // Only the text after the last tag counts as the query; if the last tag ends at offset 10
        // and the text is 13 characters long, the query is those last 3 characters, trimmed.
        if(currentQuery.length > end)
            query = currentQuery.substring(end).trim()
        val users = findViewById<RenvanixEditText>(R.id.searchView)!!.text?.getSpans(0, findViewById<RenvanixEditText>(R.id.searchView)!!.text?.length ?: 0, UserComposeSpan::class.java)?.map { it.user }
        // A blank query lists all untagged candidates right away; any other query runs the match
        // in the background.
        if (query.isBlank()) {
            filteredItems = items.filter {user -> users?.contains(user) == false}
            findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
        }
        else {
            queryJob = GlobalScope.launch {
                // A name matches, ignoring case, if it starts with the query or has a word that
                // does; "lee" matches "Ann Lee" through the " lee" check.
                val list = items.filter {
                        user
                        -> users?.contains(user) == false &&
                        (user.fullName.startsWith(query, true) ||
                        user.fullName.contains(" $query", true))
                }

                // The result is assigned and the adapter notified on the main thread, because the
                // RecyclerView must only be updated there.
                withContext(Dispatchers.Main) {
                    filteredItems = list
                    findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onPause() {
        queryJob?.cancel()
        super.onPause()
    }

    /**
     * Rows are bound from filteredItems, so every filterList notify redraws the list from the
     * current filtered users.
     */
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(LayoutInflater.from(this@NewChatActivity).inflate(R.layout.view_user_list, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as UserListView).update(UserDetail.from(filteredItems[position]))
            (holder.itemView as UserListView).setOnClickListener { insertTag(filteredItems[position]) }
        }

        override fun getItemCount(): Int {
            return filteredItems.size
        }
    }

    /**
     * A blank message is ignored with no feedback. One tagged id is sent as the single recipient,
     * and two or more are joined, so ids 7 and 9 become the group "7,9".
     */
    private fun sendMessage(){
        val text = findViewById<AppCompatEditText>(R.id.messageInput)!!.text.toString()
        if (text.isBlank()) return
        val editText= findViewById<RenvanixEditText>(R.id.searchView)!!
        val editable = editText.text
        val users = editable?.getSpans(0, editText.text?.length ?: 0, UserComposeSpan::class.java)?.map{ it.user.id } ?: return
        val final = if (users.size == 1) users[0] else null
        val group = if (users.size > 1) users.joinToString (",") else null
        apiScope.launch {
            val response = ApiClient.sendMessage(null, final, group, text)
            withContext(ApiScope.main) {
                val thread = response.body()
                // Analytics are logged only when a thread comes back; the screen finishes before
                // the chat opens, so this screen does not stay in the back stack.
                if (thread != null) {
                    Track.event(Event.StartNewChat, mapOf(Property.numberOfRecipients to thread.taggedUsers.size - 1))
                    Track.event(Event.ChatMessageSent, mapOf(Property.numberOfRecipients to thread.taggedUsers.size - 1))
                    finish()
                    ChatActivity.open(thread, this@NewChatActivity)
                }
                else {
                    Snack.showError("There was an issue sending this message")
                }
            }
        }
    }

    /**
     * Unlike sendMessage, a blank invite shows an error. The wait dialog opens before the request
     * and is dismissed on the main thread whatever the result. competition!! relies on this being
     * reached only in invite mode.
     */
    private fun inviteToCompetition(){
        val text = findViewById<AppCompatEditText>(R.id.messageInput)!!.text.toString()
        if (text.isBlank()) {
            Snack.showError("Please enter an invite message")
            return
        }
        val editText= findViewById<RenvanixEditText>(R.id.searchView)!!
        val editable = editText.text
        val users = editable?.getSpans(0, editText.text?.length ?: 0, UserComposeSpan::class.java)?.map { it.user.id }
        users?.let { it ->
            AppDialog.showWait(this, true)
            apiScope.launch {
                val response = ApiClient.competitionInvite(competition!!.id, text, it)
                withContext(ApiScope.main) {
                    AppDialog.dismiss()
                    // On success it refreshes the session's competitions, queues a snack for the
                    // next screen and closes; on failure the screen stays open with an error.
                    if (response.isSuccessful) run {
                        Session.fetchCompetitions()
                        Snack.showInNextActivity("Invitations sent")
                        EventOld.log(
                            "groupInviteOnsideSuccess", mapOf<String, String>(
                            "personCount" to it.size.toString()
                        )
                        )
                        finish()
                    }
                    else
                    {
                       Snack.showError("There was an issue sending this message")
                    }
                }
            }
        }
    }
}
