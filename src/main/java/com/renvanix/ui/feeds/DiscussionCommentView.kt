/*
 * Binds one Comment into a discussion row and handles the actions on it. update() stores the
 * comment, then fills in the like counts, panel background and margins, author icon, name and
 * time, and attaches the agree, disagree and more listeners. The more button opens a dialog whose
 * options depend on the author's block and follow state and on the session user. The chosen label
 * is matched back against the same strings to run report, follow, block, delete or ban. Delete,
 * ban and like requests run on ApiScope.io, and their results are shown from the main scope.
 */
package com.renvanix.ui.feeds

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.events.CommentEvent
import com.renvanix.extensions.relativeDateShort
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Comment
import com.renvanix.model.Session
import com.renvanix.model.UserHandle
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.global.UserIconView
import com.renvanix.ui.global.UserTagTextView
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.CompleteListener
import com.renvanix.util.Measure
import com.renvanix.util.Snack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class DiscussionCommentView : FrameLayout
{
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    // Assigned in update(). Every listener that reads it is attached only inside update(), after
    // the assignment.
    private lateinit var comment: Comment
    // Set true when a like request starts and false in its completion callback; while it is true,
    // further agree or disagree taps are dropped.
    private var likeButtonsUpdating = false

    companion object
    {
        // Computed once for the class and shared by every row as the outer-edge spacing.
        private val margin = Measure.densityInt(12)
    }

    // Looked up on each access rather than cached; the !! throws if the inflated layout has no
    // userIcon view.
    private val userIconView: UserIconView
        get() = findViewById(R.id.userIcon)!!

    // Every listener is reassigned on each call, so a reused view acts on the newly bound comment
    // rather than the previous one.
    fun update(comment: Comment, backgroundResourceId: Int)
    {
        this.comment = comment


        // Runs after the assignment above because it reads this.comment for the selected state and
        // counts.
        updateLikeButtons()

        // For example, white_panel_top gives a top margin of margin and a bottom of 0,
        // white_panel_single gives margin on both edges, and a middle drawable gives 0 on both, so
        // the middle rows sit flush.
        findViewById<RelativeLayout>(R.id.layout)!!.run {
            setBackgroundResource(backgroundResourceId)
            // Only the outer edges of a panel group get spacing
            (layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (backgroundResourceId == R.drawable.white_panel_top || backgroundResourceId == R.drawable.white_panel_single) margin else 0
            (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = if (backgroundResourceId == R.drawable.white_panel_bottom || backgroundResourceId == R.drawable.white_panel_single) margin else 0
        }

        userIconView.user = comment.user
        findViewById<UserTagTextView>(R.id.commentTextView)!!.setComment(comment)

        val timeView = findViewById<AppCompatTextView>(R.id.timeView)!!
        timeView.text = comment.time.relativeDateShort


        val nameView = findViewById<AppCompatTextView>(R.id.nameView)!!
        nameView.text = comment.user.fullName
        if (!comment.user.isAppUser)
        {
            // A listener is attached only for users who are not the app user; for the app user the
            // listener an earlier comment left on this reused view is cleared below.
            nameView.setDoubleClickListener(View.OnClickListener { ProfileActivity.open(context, comment.user) })
        }
        else
        {
            nameView.setOnClickListener(null)
        }

        val agreeButton = findViewById<AppCompatTextView>(R.id.agreeButton)!!
        // Tapping agree when the comment is already liked does nothing, so this handler never
        // withdraws a like.
        agreeButton.setDoubleClickListener(View.OnClickListener {
            if (comment.getDoesThisUserLike()) return@OnClickListener
            updateLike(true)
        })

        val disagreeButton = findViewById<AppCompatTextView>(R.id.disagreeButton)!!
        disagreeButton.setDoubleClickListener(View.OnClickListener {
            if (comment.getDoesThisUserDislike()) return@OnClickListener
            updateLike(false)
        })

        val moreButton = findViewById<AppCompatImageView>(R.id.moreButton)!!
        moreButton.setDoubleClickListener(View.OnClickListener { showMoreMenu() })
    }

    // Returns without a dialog if the comment has no user. For example, a followed, unblocked
    // author seen by a non-internal user gives Report, Unfollow and Block. A blocked author gives
    // Report and Unblock, with no follow option.
    private fun showMoreMenu()
    {
        val user = comment.user ?: return
        val options = mutableListOf<CharSequence>()

        if (!user.isAppUser)
        {
            val isBlocked = Session.isBlockedUser(user.id)

            val report = context.getString(R.string.reportspamabuse_lbl)
            options.add(report)

            if (!isBlocked && Session.isFollowing(user))
            {
                val unfollow = context.getString(R.string.unfollowuser_lbl)
                options.add(unfollow)
            }
            else if (!isBlocked) {
                val follow = context.getString(R.string.followuser_lbl)
                options.add(follow)
            }

            val block = if (isBlocked) context.getString(R.string.unblockuser_lbl) else context.getString(R.string.blockuser_lbl)
            options.add(block)
        }

        // Delete is offered to internal users and to the author of the comment.
        if (Session.user.isInternal || user == Session.user) {
            val delete = context.getString(R.string.deletepost_lbl)
            options.add(delete)
        }
        
        if (Session.user.isInternal)
        {
            options.add("Ban User")
        }

        // Labels are rebuilt from the same string resources and compared by text when an item is
        // picked, so each label must stay distinct from the others.
        val optionsArray = options.toTypedArray()
        AppDialog.builder(context, user.fullName + "'s " + context.getString(R.string.post_lbl))
            .setItems(optionsArray) { _, which ->

                val option = optionsArray[which]

                if (option == context.getString(R.string.reportspamabuse_lbl))
                {
                    user.reportSpam(comment.id, null, context)

                }
                else if (option == context.getString(R.string.unfollowuser_lbl))
                {
                    Session.updateFollowing(user, false)
                }
                else if (option == context.getString(R.string.followuser_lbl))
                {
                    Session.updateFollowing(user, true, "feed comment")
                }
                else if (option == context.getString(R.string.unblockuser_lbl))
                {
                    user.block(false)
                }
                else if (option == context.getString(R.string.blockuser_lbl))
                {
                    user.block(true)
                }
                else if (option == context.getString(R.string.deletepost_lbl))
                {
                    deletePost()
                }
                else if (option == "Ban User")
                {
                    banUser(user)
                }
            }.show()



    }

    private fun deletePost()
    {
        // The ids are read from comment on the io dispatcher. The response is examined on
        // ApiScope.main before any snack or event is posted.
        GlobalScope.launch(ApiScope.io) {

            val discussionId = comment.discussionId
            val postId = comment.id
            val response = ApiClient.deletePost(discussionId, postId)

            withContext(ApiScope.main) {
                if (response.isSuccessful) {
                    // Subscribers receive this comment, which lets the list react to the deletion
                    // without this view removing itself.
                    EventBus.getDefault().post(CommentEvent(comment, false, true))
                    Snack.show("Post deleted")
                }
                else {
                    Snack.showError("There was an issue deleting this post")
                }
            }
        }
    }

    // The wait dialog is shown before the request, and it is dismissed on the main dispatcher
    // whether the ban succeeds or fails.
    private fun banUser(user: UserHandle)
    {
        AppDialog.showWait(context)

        CoroutineScope(ApiScope.io).launch {
            // Any exception becomes null, so a thrown error falls into the same error snack as an
            // unsuccessful response.
            val response = try { ApiClient.banUser(user.id) } catch (e: Exception) { null }

            withContext(Dispatchers.Main) {
                AppDialog.dismiss()
                if (response?.isSuccessful == true) {
                    Snack.show(user.fullName + " banned!")
                }
                else {
                    Snack.showError("Error banning " + user.fullName)
                }
            }
        }
    }

    // Anonymous sessions are sent to authentication instead of sending a request. The flag check
    // stops a second request from overlapping one still in flight.
    private fun updateLike(isLike: Boolean)
    {
        if (Session.isAnonymous) { AuthActivity.openForAnonymous(context); return }
        if (likeButtonsUpdating) return
        likeButtonsUpdating = true

        GlobalScope.launch(ApiScope.io) {
            comment.updateLike(isLike, object : CompleteListener {
                override fun complete(success: Boolean) {
                    updateLikeButtons()
                    // Cleared after the refresh whether or not the request succeeded, so a failed
                    // like does not leave the buttons locked.
                    likeButtonsUpdating = false
                }
            })
        }
    }

    // Shows the selected state and counts from comment, so after updateLike it reflects whatever
    // Comment now holds.
    private fun updateLikeButtons()
    {
        val agreeButton = findViewById<AppCompatTextView>(R.id.agreeButton)!!
        agreeButton.isSelected = comment.getDoesThisUserLike()
        agreeButton.text = comment.getNumberOfLikes().toString()

        val disagreeButton = findViewById<AppCompatTextView>(R.id.disagreeButton)!!
        disagreeButton.isSelected = comment.getDoesThisUserDislike()
        disagreeButton.text = comment.getNumberOfDislikes().toString()
    }
}
