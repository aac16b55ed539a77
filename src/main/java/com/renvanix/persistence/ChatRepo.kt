/*
 * Loads the user's message threads from ApiClient and keeps the last successful list and unread
 * count in memory for other code to read; it also switches a thread's do-not-disturb flag. Both
 * suspend calls throw ApiFailureException on failure, while fetchThreads runs the load on the IO
 * dispatcher and only logs errors.
 */
package com.renvanix.persistence

import com.renvanix.api.ApiClient
import com.renvanix.api.legacy.responses.MessageListResponse
import com.renvanix.api.request.ListMessagesRequest
import com.renvanix.extensions.serverError
import com.renvanix.model.MessageThread
import com.renvanix.util.ApiFailureException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

object ChatRepo {
    var threads: List<MessageThread> = emptyList()
        private set

    var unreadThreads = 0
        private set

    /**
     * Get the user's chat threads.
     */
    suspend fun threads(size: Int = 100): MessageListResponse {
        val request = ListMessagesRequest()
            .withIgnoreCompetition(true)
            .withPageSize(size) as ListMessagesRequest
        val response = ApiClient.listMessages(request)
        // A success with a null body falls through to the throw below, leaving the cached values
        // untouched.
        if (response.isSuccessful) {
            response.body()?.let {
                threads = it.threads ?: emptyList()
                unreadThreads = it.unreadCount
                return it
            }
        }
        val error = response.serverError
        throw ApiFailureException(response.code(), error?.message ?: "Error retrieving chats")
    }

    fun fetchThreads() {
        // Each call starts a new scope tied to no lifecycle; callers see the result only through
        // threads and unreadThreads.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                threads()
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    }

    /**
     * Update a chat thread "do not disturb" value.
     */
    suspend fun doNotDisturb(threadId: String, enabled: Boolean): Boolean {
        // On success the requested value is returned without reading the response body.
        val response = ApiClient.chatDnD(threadId, enabled)
        if (response.isSuccessful) {
            return enabled // success, return the new value
        }
        val error = response.serverError
        throw ApiFailureException(response.code(), error?.message ?: "Error updating block")
    }
}
