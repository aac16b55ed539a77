/*
 * Collects a comment's text and tags and submits one of four requests: a new pick, a new parlay, a
 * comment in an existing discussion, or a new discussion. onCreate reads the opener's extras into
 * fields and settles on a single commentable. A new pick or parlay wins over a feed item, and a
 * feed item wins over a plain commentable. Typing a lone "@" records its position in tagStart and
 * opens the user search. userSelected later swaps that "@" for the chosen user's span, and
 * postTags turns the spans that are still intact into tags at submit time. submit guards with
 * submitting, shows a wait dialog and runs the request on apiScope.
 */
package com.renvanix.ui.post

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.emoji.widget.EmojiEditText
import com.renvanix.R
import com.renvanix.api.request.CommentRequest
import com.renvanix.api.request.CreateParlayRequest
import com.renvanix.api.request.CreatePickRequest
import com.renvanix.api.request.DiscussionRequest
import com.renvanix.api.response.CreatePickResponse
import com.renvanix.extensions.hideKeyboard
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.global.Topic
import com.renvanix.model.Discussion
import com.renvanix.model.FeedItem
import com.renvanix.model.Game
import com.renvanix.model.League
import com.renvanix.model.Parlay
import com.renvanix.model.Pick
import com.renvanix.model.Session
import com.renvanix.model.UserHandle
import com.renvanix.ui.Commentable
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.UserSpan
import com.renvanix.ui.global.ticket.TicketView
import com.renvanix.util.AppDialog
import com.renvanix.util.PostTags
import com.renvanix.util.Snack
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Writes a comment and submits it: a reply in a discussion, a new discussion on a game, league,
 * topic, pick or parlay, or the comment that goes out with a new pick or parlay. Typing "@" opens
 * [UserSearchFragment] to tag a followed user.
 */
class PostCommentActivity : BaseToolbarActivity(), UserSearchListener {

    companion object {
        /** The openers (NewPostActivity, PickActivity, ParlayActivity) finish on this result. */
        private const val REQUEST_CODE = 202

        /**
         * Intent extra keys. The open methods write them and onCreate reads them back, so each
         * pair must stay in step.
         */
        private const val keyCommentable = "commentable"
        private const val keyFeedItem = "feedItem"
        private const val keyParentCommentId = "parentCommentId"
        private const val keyNewPick = "newPick"
        private const val keyNewParlay = "newParlay"
        private const val keyPickLabel = "pickLabel"
        private const val keyCompetitionIds = "competitionIds"
        private const val keyTempUnitBet = "tempUnitBet"

        /** A reply in the discussion of a feed item, or a new discussion on it when it has none. */
        @JvmStatic
        fun open(feedItem: FeedItem, context: Context) {
            val intent = Intent(context, PostCommentActivity::class.java)
            // The cast picks the Serializable overload of putExtra, matching the
            // getSerializableExtra read in onCreate.
            intent.putExtra(keyFeedItem, feedItem as Serializable)
            start(context, intent)
        }

        /**
         * A comment on a discussion (a reply to the comment [parentCommentId] when given), or a new
         * discussion on any other commentable.
         */
        @JvmStatic
        fun open(commentable: Commentable, context: Context, parentCommentId: String?) {
            val intent = Intent(context, PostCommentActivity::class.java)
            intent.putExtra(keyCommentable, commentable)
            // A null id is stored as a null extra, so onCreate's getStringExtra gives null and
            // parentCommentId stays null.
            intent.putExtra(keyParentCommentId, parentCommentId)
            start(context, intent)
        }

        /** A new discussion on a game. */
        @JvmStatic
        fun open(game: Game, context: Context) = open(game as Commentable, context, null)

        /** A new discussion in a league. */
        @JvmStatic
        fun open(league: League, context: Context) = open(league as Commentable, context, null)

        /** A new discussion under a topic. */
        @JvmStatic
        fun open(topic: Topic, context: Context) = open(topic as Commentable, context, null)

        /**
         * Submits a new parlay with its comment. [tempUnitBet] replaces the user's unit bet when set;
         * with [forResult] the opener gets RESULT_OK once the parlay is made.
         */
        @JvmStatic
        fun open(parlay: Parlay, context: Context, tempUnitBet: Int?, forResult: Boolean) {
            val intent = Intent(context, PostCommentActivity::class.java)
            intent.putExtra(keyNewParlay, parlay as Serializable)
            // Added only when set, because an Int extra cannot be null. onCreate uses hasExtra to
            // tell a passed 0 from no value.
            tempUnitBet?.let { intent.putExtra(keyTempUnitBet, it) }
            // forResult counts only when the context is an Activity, the only kind that can start
            // for a result.
            if (forResult && context is Activity) {
                context.startActivityForResult(intent, REQUEST_CODE)
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * Submits a new pick with its comment, applied to the pools [competitionIds]. [bundle] holds
         * the transition options of the opener; [tempUnitBet] replaces the user's unit bet when set.
         */
        @JvmStatic
        fun open(
            activity: Activity,
            pick: Pick,
            pickLabel: String,
            competitionIds: List<Long>,
            bundle: Bundle?,
            tempUnitBet: Int?
        ) {
            val intent = Intent(activity, PostCommentActivity::class.java)
            intent.putExtra(keyNewPick, pick as Serializable)
            intent.putExtra(keyPickLabel, pickLabel)
            // Passed as a long array and read back with getLongArrayExtra in onCreate, which turns
            // it into a list again.
            intent.putExtra(keyCompetitionIds, competitionIds.toLongArray())
            tempUnitBet?.let { intent.putExtra(keyTempUnitBet, it) }
            // The bundle passes the opener's transition options. With null, the screen starts
            // without them.
            activity.startActivityForResult(intent, REQUEST_CODE, bundle)
        }

        /**
         * Activities start the screen for a result so they can act on REQUEST_CODE. A context that
         * is not an activity has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required there.
         */
        private fun start(context: Context, intent: Intent) {
            if (context is Activity) {
                context.startActivityForResult(intent, REQUEST_CODE)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        /** The pick was made: closes the screen with its success message or the level-up modals. */
        @JvmStatic
        internal fun submitPickResult(activity: PostCommentActivity, didGetLevelUp: Ref.BooleanRef) {
            // Ref.BooleanRef is Kotlin's mutable box for a captured Boolean. Only its current
            // element is read here.
            activity.finishPickCreated(didGetLevelUp.element)
        }

        /** The pick was not made: shows the server's message and goes back. */
        @JvmStatic
        internal fun submitPickUi(activity: PostCommentActivity, response: Response<CreatePickResponse>) {
            activity.showPickError(response)
        }
    }

    override val contentResource = R.layout.activity_post_comment

    /** The thing commented on; for a new pick or parlay, that pick or parlay. */
    lateinit var commentable: Commentable
        private set

    /** True from a submit until its outcome; a second tap meanwhile does nothing. */
    var submitting = false

    private var feedItem: FeedItem? = null
    private var parentCommentId: String? = null
    private var newPick: Pick? = null
    private var newParlay: Parlay? = null
    private var competitionIds: List<Long> = emptyList()
    private var tempUnitBet: Int? = null

    /** Where the "@" that opened the user search was typed, or -1. */
    private var tagStart = -1

    /**
     * Looked up on every access instead of cached. The !! throws at once if the layout has no such
     * view.
     */
    private val commentInput: EmojiEditText
        get() = findViewById(R.id.commentInput)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before the extras are read, so none of the fields, listeners or views below are
        // set up in that case.
        if (isAppRestoring()) return

        feedItem = intent.getSerializableExtra(keyFeedItem) as? FeedItem
        newPick = intent.getSerializableExtra(keyNewPick) as? Pick
        newParlay = intent.getSerializableExtra(keyNewParlay) as? Parlay
        parentCommentId = intent.getStringExtra(keyParentCommentId)
        competitionIds = intent.getLongArrayExtra(keyCompetitionIds)?.toList() ?: emptyList()
        // hasExtra tells a passed 0 from no value. When the key is absent, tempUnitBet stays null
        // and submit falls back to the stored unit bet.
        tempUnitBet = if (intent.hasExtra(keyTempUnitBet)) intent.getIntExtra(keyTempUnitBet, 0) else null

        val item = feedItem
        // Checked in order: new pick, new parlay, feed item, then plain commentable. For a feed
        // item the first non-null of discussion, pick, parlay and game wins. A feed item holding
        // both a pick and its discussion therefore comments on the discussion.
        val found: Commentable? = when {
            newPick != null -> newPick
            newParlay != null -> newParlay
            item != null -> item.discussion ?: item.pick ?: item.parlay ?: item.game
            else -> intent.getSerializableExtra(keyCommentable) as? Commentable
        }
        // With no commentable there is nothing to post to. Finishing before the assignment means
        // the lateinit is never read unset below.
        if (found == null) {
            finish()
            return
        }
        commentable = found

        toolbar.useLightTheme()
        updateTitle()
        updateTicket()

        commentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A single "@" typed by the user opens the search for a user to tag.
                if (s != null && count == 1 && before == 0 && s[start] == '@') {
                    tagStart = start
                    openUserSearch()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<AppCompatButton>(R.id.submitButton)!!.setDoubleClickListener(View.OnClickListener {
            submit()
        })
        commentInput.requestFocus()
    }

    private fun updateTitle() {
        val pick = newPick
        val parlay = newParlay
        when {
            // The label comes from the extra written by the pick opener. When it is missing, the
            // title is empty.
            pick != null -> toolbar.title = intent.getStringExtra(keyPickLabel) ?: ""
            // The leg count fills the string's placeholder; a three-leg parlay passes "3".
            parlay != null -> toolbar.title = getString(R.string.xteamparlay_lbl, parlay.legs.size.toString())
            commentable is Discussion -> toolbar.setTitle(R.string.comments_lbl)
            else -> toolbar.setTitle(R.string.newpost_lbl)
        }
    }

    /** A new pick or parlay is shown as its ticket above the comment. */
    private fun updateTicket() {
        val ticketView = findViewById<TicketView>(R.id.ticketView)!!
        val pick = newPick
        val parlay = newParlay
        when {
            pick != null -> ticketView.updateWith(pick, pick.game)
            parlay != null -> ticketView.updateWith(parlay)
            else -> ticketView.visibility = View.GONE
        }
    }

    private fun openUserSearch() {
        // Added over the screen and put on the back stack, so Back closes the search and returns
        // to the comment with the "@" still in the text.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, UserSearchFragment.newInstance(this))
            .addToBackStack(null)
            .commit()
    }

    /** Replaces the "@" that opened the search with the user's tag. */
    override fun userSelected(user: UserHandle) {
        val editable = commentInput.text ?: return
        val start = tagStart
        // Cleared before the checks, so each "@" can be replaced only once.
        tagStart = -1
        // The text may have changed while the search was open. If tagStart no longer points at an
        // "@", nothing is replaced, so no other character is overwritten.
        if (start < 0 || start >= editable.length || editable[start] != '@') return
        editable.replace(start, start + 1, user.toPostSpan())
        // Worked example: with tagStart 3 and a span of length 8, end is 11. The space goes in at
        // 11 and the cursor lands at 12, ready for more text.
        val end = start + user.toPostSpan().length
        editable.insert(end, " ")
        commentInput.setSelection(end + 1)
    }

    /** The tags still in the text, by their place in it. */
    private fun postTags(editable: Editable): PostTags {
        val tags = PostTags()
        // Sorted by start so tags are added in the order they appear in the text.
        editable.getSpans(0, editable.length, UserSpan::class.java)
            .sortedBy { editable.getSpanStart(it) }
            .forEach {
                val start = editable.getSpanStart(it)
                val end = editable.getSpanEnd(it)
                // A tag whose name was edited no longer names the user, so it is not sent.
                if (editable.subSequence(start, end).toString() == "@" + it.user.fullName) {
                    // Stored as offset and length. For example, a tag "@Ann Lee" starting at 4
                    // adds (id, 4, 8).
                    tags.addTag(it.user.id, start, end - start)
                }
            }
        return tags
    }

    private fun submit() {
        if (submitting) return
        val editable = commentInput.text ?: return
        // Trailing blanks only: trimming the start would move the tags.
        val text = editable.toString().trimEnd()
        val pick = newPick
        val parlay = newParlay
        // A pick or parlay may go without a comment; a comment or post needs text.
        if (pick == null && parlay == null && text.isBlank()) {
            Snack.showError("Please write a comment")
            return
        }
        val tags = postTags(editable)
        // Taken before the request is built, so submitComment and submitDiscussion learn whether
        // the post carries tags.
        val tagged = tags.hasTags()
        // A blank text becomes null, so a pick or parlay without words sends no comment. Comments
        // and discussions use text itself, which the check above has already made non-blank.
        val comment = if (text.isBlank()) null else text
        // Set before the dialog and the launch, so a tap that arrives meanwhile returns at the
        // guard above.
        submitting = true
        commentInput.hideKeyboard()
        AppDialog.showWait(this, true)

        apiScope.launch {
            when {
                pick != null -> {
                    // An explicit tempUnitBet takes priority over the user's stored unit bet.
                    val unitBet = tempUnitBet ?: Session.user.bankroll.unitBet
                    val request = CreatePickRequest(pick.line, pick.lineSelection, pick.confidence, unitBet)
                        .withCompetitionIds(competitionIds)
                        .withComment(comment)
                        .withTags(tags)
                    postCommentSubmitPick(this@PostCommentActivity, request, text)
                }
                parlay != null -> {
                    // Same rule as for a pick: a passed tempUnitBet wins over the user's stored
                    // unit bet.
                    val unitBet = tempUnitBet ?: Session.user.bankroll.unitBet
                    val request = CreateParlayRequest(parlay.legs, parlay.confidence, unitBet)
                        .withComment(comment)
                        .withTags(tags)
                    submitParlayRequest(request, text)
                }
                else -> {
                    // When a discussion exists, the text goes in as a comment, a reply when
                    // parentCommentId is set. Otherwise a new discussion is created.
                    val discussionId = discussionId()
                    if (discussionId != null) {
                        val request = CommentRequest(text, discussionId)
                            .withParentCommentId(parentCommentId)
                            .withTags(tags)
                        submitComment(request, discussionId, tagged)
                    } else {
                        submitDiscussion(discussionRequest(text).withTags(tags), tagged)
                    }
                }
            }
        }
    }

    /** The discussion a comment goes into; null when a new discussion is started. */
    private fun discussionId(): String? {
        // A feed item decides alone: its discussion id, else its pick's, else its parlay's. The
        // commentable is not consulted even when all three are null, so a feed item with only a
        // game starts a new discussion.
        feedItem?.let { item ->
            return item.discussion?.id ?: item.pick?.discussionId ?: item.parlay?.discussionId
        }
        // A discussion gives its own id. A pick or parlay gives the discussion already attached to
        // it, if any. Games, leagues and topics always start a new one.
        return when (val c = commentable) {
            is Discussion -> c.id
            is Pick -> c.discussionId
            is Parlay -> c.discussionId
            else -> null
        }
    }

    private fun discussionRequest(text: String): DiscussionRequest {
        val request = DiscussionRequest(text)
        // A feed item is attached as the whole item and takes priority over the commentable's type
        // below.
        feedItem?.let { return request.withItem(it) }
        return when (val c = commentable) {
            is Game -> request.withGame(c)
            is League -> request.withLeague(c)
            is Topic -> request.withTopic(c.name)
            is Pick -> request.withPick(c).withUserId(c.user.id)
            is Parlay -> request.withParlay(c).withUserId(c.user.id)
            else -> request
        }
    }

    /** Closes the screen and tells the opener that the post was made. */
    fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
