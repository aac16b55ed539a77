/*
 * Renders a feed card for a discussion post tied to a parlay, a single pick or a list of picks,
 * with like and dislike buttons, a preview of recent responses and a menu of follow, block,
 * report, watch, delete and ban actions. update sets the lateinit fields item, discussion and
 * user, so it must run before any button set up in onFinishInflate is tapped. A tap on a listener
 * reached earlier throws UninitializedPropertyAccessException. Likes take one of two paths: an
 * existing discussion's comment is updated directly, or a like request on the pick or parlay
 * returns a new discussion that replaces item.discussion and redraws the card. Network calls run
 * on ApiScope.io and switch to the main context for dialogs, snackbars and view updates.
 */
package com.renvanix.ui.feeds

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.LikePickOrParlayRequest
import com.renvanix.events.DiscussionEvent
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.model.Comment
import com.renvanix.model.Discussion
import com.renvanix.model.FeedItem
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.UserHandle
import com.renvanix.ui.Commentable
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.global.Followable
import com.renvanix.ui.global.UserTagTextView
import com.renvanix.ui.global.ticket.TicketView
import com.renvanix.ui.post.PostCommentActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.CompleteListener
import com.renvanix.util.Snack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class FeedItemDiscussionView : AbstractFeedItemView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private lateinit var item: FeedItem
    private lateinit var discussion: Discussion
    private lateinit var user: UserHandle
    /**
     * Taken from the pick's game when there is one, otherwise from the item's own game.
     */
    private var game: Game? = null
    /**
     * Set when a like request starts and cleared on every completion path, so taps made while a
     * request is pending are ignored.
     */
    private var likeButtonsUpdating: Boolean = false
    /**
     * True when the item arrived with a discussion, or after a pick or parlay like returned one;
     * updateLike uses it to choose between the discussion path and the pick or parlay path.
     */
    private var hasDiscussion: Boolean = false

    override val feedHeaderView: FeedItemHeaderView
        get() = findViewById(R.id.headerView)!!

    /**
     * These listeners are attached once but read item, discussion and user at click time, so they
     * act on whatever the latest update bound.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<AppCompatTextView>(R.id.agreeButton)!!.setOnClickListener {
            // Toggles the vote. If the user already likes the post, null is sent to clear the
            // like; otherwise true is sent.
            val like = (discussion.comment?.getDoesThisUserLike() == true).not()
            updateLike(if (like) true else null)
        }

        findViewById<AppCompatTextView>(R.id.disagreeButton)!!.setOnClickListener {
            // Mirrors agree: false records a dislike, and null clears an existing dislike.
            val like = (discussion.comment?.getDoesThisUserDislike() == true).not()
            updateLike(if (like) false else null)
        }

        findViewById<AppCompatImageView>(R.id.moreButton)!!.setOnClickListener {
            showMoreMenu()
        }

        findViewById<AppCompatTextView>(R.id.commentButton)!!.setOnClickListener {
            val commentable = discussion as Commentable
            PostCommentActivity.open(commentable, context, null)
        }
    }

    override fun update(item: FeedItem) {
        update(item, false)
    }

    /**
     * inDetailView hides the comment button and skips the response preview, leaving
     * responsesLayout as it was. The pick and picks tickets also receive this flag, but the parlay
     * ticket does not.
     */
    fun update(item: FeedItem, inDetailView: Boolean) {
        this.item = item

        val discussionGame = item.pick?.game
        game = discussionGame ?: item.game

        hasDiscussion = item.discussion != null

        // Falls back to the session user when the item has no author, so showMoreMenu then treats
        // the post as the viewer's own.
        user = item.user ?: Session.user

        val discussion = item.discussion

        val game = game
        val parlay = item.parlay
        val pick = item.pick
        val picks = item.picksForGame

        // With no discussion, a placeholder Discussion holding an empty comment by the session
        // user is built, so the like buttons and comment view have data to read. hasDiscussion
        // stays false, so likes go through the pick or parlay request instead.
        val comment: Comment = if (discussion != null) {
            this.discussion = discussion
            discussion.comment
        } else {
            val initialComment = Comment("", Session.user, DateTime.now(), "")
            this.discussion = Discussion().apply {
                this.comment = initialComment
            }
            initialComment
        }

        findViewById<FeedItemHeaderView>(R.id.headerView)!!.update(item)

        // Ticket priority is parlay, then single pick, then pick list. The pick and list branches
        // also need a game, and without one the ticket is hidden.
        if (parlay != null) {
            findViewById<TicketView>(R.id.ticketView)!!.updateWith(parlay, game, false, false)
            findViewById<TicketView>(R.id.ticketView)!!.visibility = View.VISIBLE
        } else if (pick != null && game != null) {
            findViewById<TicketView>(R.id.ticketView)!!.updateWith(pick, game, inDetailView, false)
            findViewById<TicketView>(R.id.ticketView)!!.visibility = View.VISIBLE
        } else if (picks != null && game != null) {
            // Each pick in the list has the shared game attached before the ticket draws them.
            picks.forEach { it.updateGame(game) }
            findViewById<TicketView>(R.id.ticketView)!!.updateWith(picks, game, inDetailView, false)
            findViewById<TicketView>(R.id.ticketView)!!.visibility = View.VISIBLE
        } else {
            findViewById<TicketView>(R.id.ticketView)!!.visibility = View.GONE
        }

        updateLikeButtons()

        findViewById<UserTagTextView>(R.id.commentView)!!.setDiscussion(this.discussion)

        if (inDetailView) {
            findViewById<AppCompatTextView>(R.id.commentButton)!!.visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.commentButton)!!.visibility = View.VISIBLE
            // Cleared before responses are re-added because the same view can be rebound to
            // another item; without this, rows from earlier binds would pile up.
            findViewById<LinearLayout>(R.id.responsesLayout)!!.removeAllViews()
            when {
                // Full responses take precedence over lastResponses. numResponses is the total
                // count passed on for the "more" row.
                comment.responses.isNotEmpty() -> {
                    addResponses(comment.responses, comment.numResponses)
                }
                comment.lastResponses.isNotEmpty() -> {
                    addResponses(comment.lastResponses, comment.numResponses)
                }
                else -> {
                    findViewById<LinearLayout>(R.id.responsesLayout)!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Shows at most the last two responses, with a "more" row above them counting the rest.
     * Example: numResponses 5 with 3 responses in the list gives the last 2, and remaining is 3,
     * formatted through morecomments_lbl. remaining 1 uses the singular label instead.
     */
    private fun addResponses(allResponses: List<Comment>, moreComments: Int) {
        val responses = if (allResponses.size > 2) {
            allResponses.subList(allResponses.size - 2, allResponses.size)
        } else {
            allResponses
        }

        // if there are more comments, add the more comments view
        if (moreComments > responses.size) {
            // Counted against the shown responses, not against the list size, so responses dropped
            // by the two-item cap are counted in the "more" row.
            val remaining = moreComments - responses.size
            LayoutInflater.from(context).inflateAndAdd<FeedMoreCommentsView>(
                R.layout.view_feed_more_comments,
                findViewById<LinearLayout>(R.id.responsesLayout)!!
            ).update(
                if (remaining == 1) "1 ${context.getString(R.string.morecomment_lbl)}"
                else String.format(context.getString(R.string.morecomments_lbl), "$remaining")
            )
        }

        responses.forEach {
            LayoutInflater.from(context).inflateAndAdd<FeedItemCommentView>(
                R.layout.view_feed_item_comment,
                findViewById<LinearLayout>(R.id.responsesLayout)!!
            ).update(it)
        }

        findViewById<LinearLayout>(R.id.responsesLayout)!!.visibility = View.VISIBLE
    }

    /**
     * The dialog maps the tapped label text back to an action, so each action needs a distinct
     * label string. If two labels matched, the first matching branch would win.
     */
    private fun showMoreMenu() {
        val menuItems = mutableListOf<CharSequence>()
        // Report, follow, block, watch and ban are only offered on posts whose author is not the
        // current app user.
        if (user.isAppUser.not()) {
            val userBlocked = Session.isBlockedUser(user.id)
            menuItems.add(context.getString(R.string.reportspamabuse_lbl))
            when {
                // A blocked author gets no follow or unfollow entry, only unblock.
                userBlocked -> {
                }
                Session.isFollowing(user as Followable) -> menuItems.add(context.getString(R.string.unfollowuser_lbl))
                else -> menuItems.add(context.getString(R.string.followuser_lbl))
            }
            when {
                userBlocked -> menuItems.add(context.getString(R.string.unblockuser_lbl))
                else -> menuItems.add(context.getString(R.string.blockuser_lbl))
            }
            // the parlay is only offered when the pick can't be watched
            val pick = item.pick
            val parlay = item.parlay
            // Watching needs an author other than the app user and a null bankrollNetResult. The
            // pick is checked first, so at most one watch entry is added.
            if (pick != null && pick.user?.isAppUser != true && pick.bankrollNetResult == null) {
                menuItems.add(context.getString(R.string.watchthispick_lbl))
            } else if (parlay != null && parlay.user?.isAppUser != true && parlay.bankrollNetResult == null) {
                menuItems.add(context.getString(R.string.watchthisparlay_lbl))
            }

            if (Session.user.isInternal) {
                // ban user
                menuItems.add("Ban User")
            }
        }
        // Internal users may delete any post, and other users only their own.
        if (Session.user.isInternal) {
            menuItems.add(context.getString(R.string.deletepost_lbl))
        } else if (user == Session.user) {
            menuItems.add(context.getString(R.string.deletepost_lbl))
        }

        val menuArr = menuItems.toTypedArray()
        AppDialog.builder(context, "${user.fullName}'s ${context.getString(R.string.post_lbl)}")
            .setItems(menuArr) { _, which ->
                when {
                    menuArr[which] == context.getString(R.string.reportspamabuse_lbl) ->
                        user.reportSpam(discussion.id, null, context)
                    menuArr[which] == context.getString(R.string.unfollowuser_lbl) ->
                        Session.updateFollowing(user as Followable, false)
                    menuArr[which] == context.getString(R.string.followuser_lbl) ->
                        Session.updateFollowing(user as Followable, true, "feed discussion")
                    menuArr[which] == context.getString(R.string.unblockuser_lbl) ->
                        user.block(false)
                    menuArr[which] == context.getString(R.string.blockuser_lbl) ->
                        user.block(true)
                    menuArr[which] == context.getString(R.string.deletepost_lbl) ->
                        deletePost()
                    menuArr[which] == context.getString(R.string.watchthispick_lbl) ->
                        watchPick()
                    menuArr[which] == context.getString(R.string.watchthisparlay_lbl) ->
                        watchParlay()
                    menuArr[which] == "Ban User" ->
                        banUser()
                }
            }
            .show()
    }

    /**
     * On success it posts a DiscussionEvent whose third flag is true, with the event and snackbar
     * both sent from the main context.
     */
    private fun deletePost() {
        GlobalScope.launch(ApiScope.io) {
            val response = ApiClient.deletePost(discussion.id, null)
            withContext(ApiScope.main) {
                if (response.isSuccessful) {
                    EventBus.getDefault().post(DiscussionEvent(discussion, false, true))
                    Snack.show("Post deleted")
                } else {
                    Snack.showError("Sorry, there was an issue deleting this post")
                }
            }
        }
    }

    /**
     * A wait dialog covers the request. Any exception becomes a null response and shows the error
     * snackbar, and the dialog is dismissed in both cases.
     */
    private fun banUser() {
        AppDialog.showWait(context)
        CoroutineScope(ApiScope.io).launch {
            val response = try { ApiClient.banUser(user.id) } catch (e: Exception) { null }
            withContext(Dispatchers.Main) {
                AppDialog.dismiss()
                if (response?.isSuccessful == true) {
                    Snack.show("${user.fullName} banned!")
                } else {
                    Snack.showError("Error banning ${user.fullName}")
                }
            }
        }
    }

    private fun watchPick() {
        watchPickOrParlay(item.pick?.id, null)
    }

    private fun watchParlay() {
        watchPickOrParlay(null, item.parlay?.id)
    }

    /**
     * Callers pass exactly one id and leave the other null.
     */
    private fun watchPickOrParlay(pickId: Long? = null, parlayId: Long? = null) {
        GlobalScope.launch(ApiScope.io) {
            val response = ApiClient.followPick(pickId, parlayId)
            if (response.isSuccessful) {
                // Unlike deletePost, this event is posted from the IO coroutine, before switching
                // to main. It reports a change, not a deletion.
                EventBus.getDefault().post(DiscussionEvent(discussion, false, false))
                withContext(ApiScope.main) {
                    Snack.show("Watching")
                }
            } else {
                withContext(ApiScope.main) {
                    Snack.showError("Sorry, there was an issue watching this")
                }
            }
        }
    }

    /**
     * Anonymous users are sent to sign in instead of voting. The guard flag drops repeated taps
     * until the pending request finishes.
     */
    private fun updateLike(like: Boolean?) {
        if (Session.isAnonymous) {
            AuthActivity.openForAnonymous(context)
            return
        }

        if (likeButtonsUpdating) {
            return
        }
        likeButtonsUpdating = true

        if (hasDiscussion) {
            updateLikeFromDiscussion(like)
        } else {
            if (item.pick != null) {
                updateLikeForPick(like)
            } else if (item.parlay != null) {
                updateLikeForParlay(like)
            } else {
                // No request will run when there is neither a pick nor a parlay, so the flag is
                // cleared here or every later tap would be ignored.
                likeButtonsUpdating = false
            }
        }
    }

    /**
     * The buttons are refreshed and the guard is cleared in the callback whether or not the update
     * succeeded.
     */
    private fun updateLikeFromDiscussion(like: Boolean?) {
        GlobalScope.launch(ApiScope.io) {
            discussion.comment.updateLike(like, object : CompleteListener {
                override fun complete(success: Boolean) {
                    updateLikeButtons()
                    likeButtonsUpdating = false
                }
            })
        }
    }

    private fun updateLikeForPick(like: Boolean?) {
        val req = LikePickOrParlayRequest(like)
        // Goes to the request overload of updateLike, not the Boolean one, so the anonymous and
        // guard checks are not repeated.
        updateLike(req.withPick(item.pick))
    }

    private fun updateLikeForParlay(like: Boolean?) {
        val req = LikePickOrParlayRequest(like)
        updateLike(req.withParlay(item.parlay))
    }

    /**
     * A returned discussion is stored on the item and sets hasDiscussion, so later taps use the
     * discussion path. The card is then redrawn with inDetailView true, which hides the comment
     * button.
     */
    private fun updateLike(req: LikePickOrParlayRequest) {
        GlobalScope.launch(ApiScope.io) {
            val response = ApiClient.likePickOrParlay(req)
            val discussion = response.body()?.discussion
            if (discussion != null) {
                item.discussion = discussion
                hasDiscussion = true
                withContext(ApiScope.main) {
                    update(item, true)
                    updateLikeButtons()
                }
                // parlayID falls back to 0L when the liked item is a pick, and the type is always
                // "parlay".
                val map = mapOf(
                    Property.parlayID to (item.parlay?.id ?: 0L),
                    Property.userID1 to user.id,
                    Property.userID2 to Session.userId,
                    Property.type to "parlay"
                )
                // Only like == true is tracked as Like. Both a dislike (false) and a cleared vote
                // (null) are tracked as Dislike.
                Track.event(
                    if (req.like == true) {
                        Event.Like
                    } else {
                        Event.Dislike
                    },
                    map
                )
                // Cleared from the IO coroutine after tracking, not in the main context.
                likeButtonsUpdating = false
            } else {
                withContext(ApiScope.main) {
                    Snack.showError("There was an issue updating your like")
                }
                likeButtonsUpdating = false
            }
        }
    }

    /**
     * Selection and counts come from discussion.comment, and a missing count shows "0". Both
     * update and the like completion paths call this.
     */
    private fun updateLikeButtons() {
        findViewById<AppCompatTextView>(R.id.agreeButton)!!.apply {
            isSelected = discussion.comment?.getDoesThisUserLike() == true
            text = discussion.comment?.getNumberOfLikes()?.toString() ?: "0"
        }
        findViewById<AppCompatTextView>(R.id.disagreeButton)!!.apply {
            isSelected = discussion.comment?.getDoesThisUserDislike() == true
            text = discussion.comment?.getNumberOfDislikes()?.toString() ?: "0"
        }
    }
}
