/*
 * Bridges user and app-version data to the UI. The app-user stream mirrors UserRepo. Other-user
 * and app-version requests run on apiScope, and their outcome is posted as a Result success or
 * failure to lazily created MutableLiveData, so observers see errors as values rather than thrown
 * exceptions. anyUserObserver merges the app-user and other-user streams, while pendingPicks
 * suspends and returns its list directly to the caller.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.renvanix.api.ApiClient
import com.renvanix.api.request.PicksAndParlaysRequest
import com.renvanix.api.response.AppVersionResponse
import com.renvanix.api.response.UserResponse
import com.renvanix.extensions.apiScope
import com.renvanix.extensions.serverError
import com.renvanix.model.Pick
import com.renvanix.model.UserDetail
import com.renvanix.persistence.UserRepo
import com.renvanix.util.ApiFailureException

import kotlinx.coroutines.launch

class UserViewModel : ViewModel() {

    val appUserObserver: LiveData<Result<UserResponse>> = Transformations.map(UserRepo.appUserObserver) {
        it
    }

    val otherUserObserver: MutableLiveData<Result<UserResponse>> by lazy {
        MutableLiveData<Result<UserResponse>>()
    }

    // Forwards updates from both the app user and the other user sources
    val anyUserObserver: MediatorLiveData<Result<UserResponse>>
        get() {
            // Each read of this getter builds a new mediator. A caller must keep and observe one
            // instance, because reading the property again gives a separate, unrelated mediator.
            val userMediatorLiveData = MediatorLiveData<Result<UserResponse>>()

            userMediatorLiveData.addSource(appUserObserver) {
                // postValue hands the value to the main thread. If both sources fire before it is
                // dispatched, observers see only the later value.
                userMediatorLiveData.postValue(it)
            }
            userMediatorLiveData.addSource(otherUserObserver) {
                userMediatorLiveData.postValue(it)
            }

            return userMediatorLiveData
        }

    val appUser: UserDetail?
        get() {
            return UserRepo.appUser
        }

    val appVersionObserver: MutableLiveData<Result<AppVersionResponse>> by lazy {
        MutableLiveData<Result<AppVersionResponse>>()
    }

    /**
     * The user's open (pending) picks.
     */
    suspend fun pendingPicks(userId: Long): List<Pick> {
        // withOpen(true) asks for open picks only. Exceptions from the call are not caught here
        // and reach the caller.
        val response = ApiClient.picksAndParlays(PicksAndParlaysRequest(userId).withOpen(true))
        // A missing body, as with an unsuccessful response, gives an empty list. Callers cannot
        // tell that apart from a user with no pending picks.
        return response.body()?.picks ?: emptyList()
    }

    fun fetchAppUser() {
        UserRepo.fetchAppUser()
    }

    fun fetchOtherUser(userId: Long) {
        apiScope.launch {
            try {
                // Any exception thrown by the repo fetch is caught below and posted as a failure.
                otherUserObserver.postValue(Result.success(UserRepo.fetchOtherUser(userId)))
            } catch (e: Throwable) {
                otherUserObserver.postValue(Result.failure(e))
            }
        }
    }

    fun fetchAppVersion() {
        apiScope.launch {
            try {
                val appVersionResponse = ApiClient.appVersion()

                // A response counts as a success only if its status is successful and its body is
                // non-null. Otherwise the else branch builds a failure.
                if (appVersionResponse.isSuccessful && appVersionResponse.body() != null) {
                    appVersionObserver.postValue(Result.success(appVersionResponse.body()!!))
                } else {
                    // The failure keeps the HTTP code and the server's message, and falls back to
                    // fixed text when no server error can be read.
                    appVersionObserver.postValue(Result.failure(ApiFailureException(appVersionResponse.code(), appVersionResponse.serverError?.message ?: "Error retrieving app version")))
                }
            } catch (e: Throwable) {
                // This catch covers exceptions thrown by the call itself, not HTTP error statuses.
                e.printStackTrace()
                appVersionObserver.postValue(Result.failure(e))
            }
        }
    }
}
