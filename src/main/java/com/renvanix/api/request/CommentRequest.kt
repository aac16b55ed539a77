/*
 * Builds a comment body on the tagged-comment base, setting the text through withComment and
 * optionally adding a discussion, a parent comment and a topic.
 */
package com.renvanix.api.request

class CommentRequest(text: String, discussionId: String?) : TaggedCommentRequest<CommentRequest>() {
    init {
        withComment(text)
        if (discussionId != null) {
            put("discussion_id", discussionId)
        }
    }
    fun withParentCommentId(id: String?): CommentRequest {
        if (id != null) {
            put("comment_id", id)
        }
        return this
    }
    /**
     * Null, empty or whitespace-only topics add no key.
     */
    fun withTopic(topic: String?): CommentRequest {
        if (!topic.isNullOrBlank()) {
            put("topic", topic)
        }
        return this
    }
}
