/*
 * A discussion comment, read from JSON with Gson and Serializable, holding its replies, like and
 * dislike state and an optional image. After deserialization, deserializationPostProcess links
 * direct replies to this comment's id, and setting discussionId pushes that value down through
 * every reply tree. updateLike posts the vote through ApiClient, then switches to ApiScope.main to
 * either show an error or copy the server's counts and user id lists into this instance. Equality
 * uses the id when it is not blank, and otherwise the author and time.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.LikeCommentRequest
import com.renvanix.util.CompleteListener
import com.renvanix.util.Snack
import java.io.Serializable
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

class Comment @JvmOverloads constructor(
        @SerializedName("_id")
        val id: String = "",
        val user: UserHandle,
        val time: DateTime,
        val text: String = "",
        var responses: List<Comment> = listOf(),
        var lastResponses: List<Comment> = listOf(),
        val numResponses: Int = 0,
        val userRef: UserReference? = null,
        val userTags: List<UserTag>? = null,
        var likes: Int = 0,
        var dislikes: Int = 0,
        var likedUserIds: List<Long>? = null,
        var dislikedUserIds: List<Long>? = null,
        val imageAttachment: ImageAttachment? = null,
        var parentCommentId: String? = null
): PostProcess, Serializable {

    override fun deserializationPostProcess() {
        // Gson can store null in these fields despite their non-null types, so both lists are
        // reset to empty before they are walked.
        if (responses == null) {
            responses = listOf()
        }
        // Only direct replies are linked here, and updateLike reads parentCommentId to decide
        // whether to send this comment's id.
        responses.forEach { it.parentCommentId = id }

        if (lastResponses == null) {
            lastResponses = listOf()
        }
        lastResponses.forEach { it.parentCommentId = id }
    }

    /**
     * A user tagged in the text, covering textLength characters from textStartIndex.
     */
    inner class UserTag: Serializable {
        var user: UserHandle? = null
        var textStartIndex: Int = 0
        var textLength: Int = 0
    }

    // Propagated to all nested responses
    var discussionId: String? = null
        set(value) {
            field = value
            // Each child's own setter runs in turn, so a value set on a top comment reaches
            // replies at every depth.
            responses.forEach {
                it.discussionId = field
            }
            lastResponses?.forEach {
                it.discussionId = field
            }
        }

    fun getNumberOfLikes(): Int {
        // Counts come from the id lists, not from likes or dislikes, and a null list counts as 0.
        return likedUserIds?.size ?: 0
    }

    fun getNumberOfDislikes(): Int {
        return dislikedUserIds?.size ?: 0
    }

    fun getDoesThisUserLike(): Boolean {
        return doesUserLike(Session.userId)
    }

    fun doesUserLike(userId: Long): Boolean {
        return likedUserIds?.contains(userId) ?: false
    }

    fun getDoesThisUserDislike(): Boolean {
        return doesUserDislike(Session.userId)
    }

    fun doesUserDislike(userId: Long): Boolean {
        return dislikedUserIds?.contains(userId) ?: false
    }

    fun updateComment(newComment: Comment){
        this.dislikes = newComment.dislikes
        this.likes = newComment.likes
        this.likedUserIds = newComment.likedUserIds
        this.dislikedUserIds = newComment.dislikedUserIds
    }

    suspend fun updateLike(like: Boolean?, listener: CompleteListener? = null) {
        // A missing discussionId is sent as an empty string, and a comment without parentCommentId
        // sends a null comment id.
        val request = LikeCommentRequest(discussionId ?: "", like)
                .withCommentId(if(this.parentCommentId == null) null else this.id)

        // A missing body casts to null and takes the error branch below.
        val serverComment = ApiClient.likeComment(request).body() as Comment?
        withContext(ApiScope.main) {
            if (serverComment == null) {
                Snack.showError("There was an issue updating this like")
                listener?.complete(false)
                return@withContext
            }

            // A null vote is not tracked, but the server result is still applied.
            like?.let {
                Track.event(if (it) Event.Like else Event.Dislike, mapOf(
                        Property.postID to (this@Comment.discussionId ?: ""),
                        Property.userID1 to this@Comment.user.id,
                        Property.userID2 to Session.userId,
                        Property.type to "comment"
                ))
            }

            // Only the counts and id lists are replaced; text and replies stay as they are.
            updateComment(serverComment)
            listener?.complete(true)
        }
    }


    fun addMessage(comment: Comment) {
        // The reply is linked to this comment first, and responses is replaced with a new list
        // rather than changed in place.
        this.responses = this.responses.toMutableList().apply { comment.parentCommentId = id; add(comment) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Comment

        // With blank ids, two comments by the same user at the same time are equal, and hashCode
        // hashes those same two fields so it matches.
        if (id.isNotBlank()) {
            if (id != other.id) return false
        } else {
            if (user != other.user) return false
            if (time != other.time) return false
        }

        return true
    }

    override fun hashCode(): Int {
        return if (id.isNotBlank()) {
            id.hashCode()
        } else {
            var result = user.hashCode()
            result = 31 * result + time.hashCode()
            result
        }
    }
}
