/*
 * Describes one page of message threads by page size and offset, with an optional queue and an
 * unread count that defaults to zero.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.MessageThread

class MessageListResponse(val pageSize: Int = 0,
                          val offset: Int = 0,
                          val threads: MutableList<MessageThread>? = null,
                          val queue: String? = null,
                          val unreadCount: Int = 0) {
}
