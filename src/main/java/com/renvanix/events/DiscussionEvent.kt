package com.renvanix.events

import com.renvanix.model.Discussion

/**
 * Posted when a discussion was created, deleted or changed; with both flags false it was changed.
 */
class DiscussionEvent(val discussion: Discussion, val created: Boolean = false, val deleted: Boolean = false)
