/*
 * Keeps the signed-in user in a process-wide singleton and loads it from the API. appUserResponse
 * fetches and caches the user, fetchAppUserSync wraps that call in a Result posted to
 * appUserObserver, and fetchAppUser runs it on a fresh coroutine. clear resets both the cached
 * user and the loaded flag. fetchOtherUser fetches another user by id without touching the cache.
 */
package com.renvanix.persistence

import androidx.lifecycle.MutableLiveData
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.response.UserResponse
import com.renvanix.extensions.serverError
import com.renvanix.model.Session
import com.renvanix.model.UserDetail
import com.renvanix.util.ApiFailureException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object UserRepo {

    var appUser: UserDetail? = null
        private set

    var appUserLoaded = false
        private set

    /* LiveData Observers */
    val appUserObserver by lazy { MutableLiveData<Result<UserResponse>>() }

    private var userJob: Job? = null

    fun saveAppUser(user: UserDetail) {
        appUser = user
    }

    fun clear() {
        appUser = null
        appUserLoaded = false
    }

    suspend fun appUserResponse() : UserResponse {
        val response = ApiClient.userMe()

        if (response.isSuccessful) {
            response.body()?.let { userResponse ->
                appUser = userResponse.userDetail

                // The flag is read before it is set, so Session.fetchUserData runs only on the
                // first successful load after startup or clear.
                if (!appUserLoaded) Session.fetchUserData()
                appUserLoaded = true

                return userResponse
            }
        }

        // Reached when the call is unsuccessful or returns no body.
        throw ApiFailureException(response.code(), response.serverError?.message ?: "Error retrieving user data")
    }

    suspend fun fetchAppUserSync() {
        val observer = appUserObserver
        try {
            observer.postValue(Result.success(appUserResponse()))
        } catch (e: Throwable) {
            observer.postValue(Result.failure(e))
        }
    }

    fun fetchAppUser() {
        // Cancelling first keeps at most one fetch started by this method running at a time.
        userJob?.cancel()
        userJob = CoroutineScope(ApiScope.io).launch {
            fetchAppUserSync()
        }
    }

    suspend fun fetchOtherUser(id: Long): UserResponse {
        val response = ApiClient.user(id)

        if (response.isSuccessful) {
            response.body()?.let {
                return it
            }
        }

        throw ApiFailureException(response.code(), response.serverError?.message ?: "Error retrieving user data")
    }
}
