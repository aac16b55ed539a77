/*
 * Fetches a whole chat with the given request and, on the main thread, hands its thread to the
 * activity's message list. Only an unsuccessful response shows an error.
 */
package com.renvanix.ui.social.chat

import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.ChatRequest
import com.renvanix.util.Snack
import kotlinx.coroutines.withContext

/**
 * Loads a chat known only by its id (no thread was handed to the screen) and shows its messages.
 * Must be called off the main thread; the refresh indicator is hidden whatever the outcome.
 */
internal suspend fun ChatActivity.loadChat(request: ChatRequest) {
    val response = ApiClient.showChat(request)
    // The network call runs in the caller's context, and only the UI work switches to
    // ApiScope.main.
    withContext(ApiScope.main) {
        toolbar.hideRefreshing()
        val thread = response.body()?.thread
        if (thread != null) {
            updateMessages(thread)
        } else if (!response.isSuccessful) {
            // A successful answer without a thread is a chat with no messages yet.
            Snack.showError("There was an issue loading this chat")
        }
    }
}
