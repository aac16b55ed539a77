/*
 * Shared base for request maps that can carry a comment and user tags.
 */
package com.renvanix.api.request

import com.renvanix.util.PostTags

abstract class TaggedCommentRequest<out T>: HashMap<String, Any>() {

    /**
     * Returns the map cast to T so chained calls keep the subclass type; the cast only holds when
     * a subclass names itself as T.
     */
    fun withComment(comment: String?): T {
        comment?.also { put("comment", it) }
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withTags(tags: PostTags?): T {
        // Null tags, or tags with none, leave the map unchanged; otherwise ids, starts and lengths
        // are each stored as a comma-joined list.
        if (tags != null && tags.hasTags()) {
            put("comment_user_tag_ids", tags.ids.joinToString(separator = ","))
            put("comment_user_tag_start_indices", tags.starts.joinToString(separator = ","))
            put("comment_user_tag_lengths", tags.lengths.joinToString(separator = ","))
        }
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

}
