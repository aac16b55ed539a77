/*
 * Gives the UI chat threads and a do-not-disturb toggle. It runs ChatRepo calls in background
 * coroutines and posts each outcome as a Result to LiveData. Failures are caught and posted as
 * Result.failure rather than thrown.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvanix.extensions.apiScope
import com.renvanix.model.MessageThread
import com.renvanix.persistence.ChatRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatViewModel : ViewModel() {
    val threadsObserver by lazy { MutableLiveData<Result<List<MessageThread>>>() }
    val doNotDisturbObserver by lazy { MutableLiveData<Result<Boolean>>() }

    /**
     * Reads ChatRepo on every access; nothing is cached in this ViewModel.
     */
    val threads get() = ChatRepo.threads
    val unreadThreads get() = ChatRepo.unreadThreads

    fun fetchThreads() {
        apiScope.launch {
            try {
                // A null threads list is posted as an empty success, so observers never see null.
                threadsObserver.postValue(Result.success(ChatRepo.threads().threads ?: emptyList()))
            } catch (e: Throwable) {
                threadsObserver.postValue(Result.failure(e))
            }
        }
    }

    fun doNotDisturb(threadId: String, enabled: Boolean) {
        // Tied to viewModelScope, so it is cancelled when the ViewModel is cleared. postValue is
        // needed because this runs off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                doNotDisturbObserver.postValue(Result.success(ChatRepo.doNotDisturb(threadId, enabled)))
            } catch (e: Throwable) {
                doNotDisturbObserver.postValue(Result.failure(e))
            }
        }
    }
}
