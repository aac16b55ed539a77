/*
 * Fetches a page of messages with the given request and passes its thread to updateMessages on the
 * main thread, where loadNew chooses how the page is merged.
 */
package com.renvanix.ui.social.chat

import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.ChatRequest
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Fetches one page of the thread's messages and merges it into the list. New messages
 * ([loadNew]) are inserted at the bottom; an older page redraws the whole list.
 * Must be called off the main thread.
 */
internal suspend fun ChatActivity.loadMessages(request: ChatRequest, loadNew: Boolean) {
    val response = ApiClient.showChat(request)
    withContext(ApiScope.main) {
        val thread = response.body()?.thread
        if (thread != null) {
            updateMessages(thread, loadNew)
        } else {
            // A missing thread is only logged with the HTTP code. The user sees no error and the
            // list stays as it was.
            Timber.w("loadMessages failed: ${response.code()}")
        }
    }
}
