/*
 * Like-action map tied to a discussion, with a comment id added when one is given.
 */
package com.renvanix.api.request

class LikeCommentRequest(discussionId: String, like: Boolean? = null) : LikeRequest(like) {
    init {
        this["discussionId"] = discussionId
    }

    fun withCommentId(id: String?) = apply {
        id?.let { this["commentId"] = it }
    }
}
