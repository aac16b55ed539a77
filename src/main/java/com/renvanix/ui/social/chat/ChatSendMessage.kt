/*
 * Posts one message and, on the main thread, merges the thread the server answers with into the
 * activity's list. An answer without a body shows an error and nothing is merged.
 */
package com.renvanix.ui.social.chat

import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.util.Snack
import kotlinx.coroutines.withContext

/**
 * Sends [message] to the thread [id] or, when there is no thread yet, to the user [recipientId].
 * The thread the server answers with is merged into the list, which replaces the locally added
 * copy of the message. Must be called off the main thread.
 */
internal suspend fun ChatActivity.sendChatMessage(id: String?, recipientId: Long?, message: String) {
    // The third argument is always passed as null here.
    val response = ApiClient.sendMessage(id, recipientId, null, message)
    withContext(ApiScope.main) {
        val thread = response.body()
        if (thread != null) {
            // The first message to a user starts the thread; later messages and fetches use its id.
            if (threadId.isBlank()) threadId = thread.id
            // true takes the insert-at-bottom merge, the same path loadMessages uses for new
            // messages.
            updateMessages(thread, true)
        } else {
            Snack.showError("There was an issue sending this message")
        }
    }
}
