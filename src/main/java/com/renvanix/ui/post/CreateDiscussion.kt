/*
 * Sends a top-level discussion from PostCommentActivity, much as the comment path does. When the
 * response holds a discussion, it logs analytics, posts a DiscussionEvent and finishes the
 * activity on ApiScope.main. Otherwise it hides the dialog and keyboard, shows an error and clears
 * submitting.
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
import com.renvanix.api.request.DiscussionRequest
import com.renvanix.events.DiscussionEvent
import com.renvanix.extensions.hideKeyboard
import com.renvanix.model.Session
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

internal suspend fun PostCommentActivity.submitDiscussion(
	request: DiscussionRequest,
	tagged: Boolean
) {
	val response = ApiClient.createDiscussion(request)
	// A null body and a body without a discussion both count as failure.
	val discussion = response.body()?.discussion
	if (discussion != null) {
		EventOld.logNewDiscussion(tagged, commentable)
		// Shares Event.Comment with the comment path; the type value "toplevel" is what tells the
		// two apart.
		Track.event(
			Event.Comment, mapOf(
				Property.postID to discussion.id,
				Property.userID1 to Session.userId,
				Property.type to "toplevel"
			)
		)

		EventBus.getDefault().post(DiscussionEvent(discussion, true))
		withContext(ApiScope.main) {
			AppDialog.dismiss()
			findViewById<EmojiEditText>(R.id.commentInput)!!.hideKeyboard()
			finishWithResult()
		}
	} else {
		// Unlike the comment failure path, this one also hides the keyboard before showing the
		// error.
		withContext(ApiScope.main) {
			AppDialog.dismiss()
			findViewById<EmojiEditText>(R.id.commentInput)!!.hideKeyboard()
			Snack.showError("There was an issue posting this comment")
			submitting = false
		}
	}
}
