/*
 * Extends a paginated map request with a chat id, a read flag and an optional partner user.
 */
package com.renvanix.api.request

class ChatRequest(chatId: String, markRead: Boolean) : PaginatedRequest() {

    init {
        this["chatId"] = chatId
        this["markRead"] = markRead
    }

    /**
     * Returns the same instance so calls chain; a null id leaves the map unchanged.
     */
    fun withUserId(userId: String?): ChatRequest {
        if (userId != null) {
            put("withUserId", userId)
        }
        return this
    }

}
