/*
 * Sends a comment request from PostCommentActivity. A non-null response body is broadcast as a
 * CommentEvent, recorded in both analytics systems, and closes the activity. A null body resets
 * submitting and shows an error so the user can retry. All view work runs inside ApiScope.main.
 */
package com.renvanix.ui.post

import androidx.emoji.widget.EmojiEditText
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.CommentRequest
import com.renvanix.events.CommentEvent
import com.renvanix.extensions.hideKeyboard
import com.renvanix.model.Discussion
import com.renvanix.model.Parlay
import com.renvanix.model.Pick
import com.renvanix.model.Session
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

internal suspend fun PostCommentActivity.submitComment(
	request: CommentRequest,
	discussionId: String?,
	tagged: Boolean
) {
	val response = ApiClient.createComment(request)
	val comment = response.body()
	if (comment != null) {
		if (discussionId != null) {
			// The returned comment gets the caller's discussion id only when one is given, before
			// subscribers receive it.
			comment.discussionId = discussionId
		}
		EventBus.getDefault().post(CommentEvent(comment, true))
		// Owner of the item being answered. Any commentable that is not a Discussion, Pick or
		// Parlay falls back to the current user's id.
		val commentableUserId = when (val c = commentable) {
			is Discussion -> c.comment.user.id
			is Pick -> c.user.id
			is Parlay -> c.user.id
			else -> Session.userId
		}
		Track.event(
			Event.Comment, mapOf(
				Property.postID to comment.id,
				Property.userID1 to Session.userId,
				Property.type to "comment",
				Property.userID2 to commentableUserId,
			)
		)
		EventOld.logNewComment(tagged, commentable)
		EventOld.log("Comment")

		withContext(ApiScope.main) {
			AppDialog.dismiss()
			findViewById<EmojiEditText>(R.id.commentInput)!!.hideKeyboard()
			finishWithResult()
		}
	} else {
		// Only this path clears submitting, because on success the activity finishes instead.
		withContext(ApiScope.main) {
			submitting = false
			AppDialog.dismiss()
			Snack.showError("There was an issue posting this comment")
		}
	}
}
