/*
 * Wraps the thread read from the chat key, along with a queue string and an unread count that
 * defaults to zero.
 */
package com.renvanix.api.legacy.responses

import com.google.gson.annotations.SerializedName
import com.renvanix.model.MessageThread

class ChatShowResponse (
    @SerializedName("chat") val thread : MessageThread? = null,
    val queue : String? = null,
    val unreadCount:Int = 0
)
