package com.renvanix.events

import com.renvanix.model.Comment

/**
 * Posted when a comment was created or deleted.
 */
class CommentEvent(val comment: Comment, val created: Boolean = false, val deleted: Boolean = false)
