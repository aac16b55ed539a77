/*
 * Signs in as a guest by creating an anonymous user, then stores the session, touches the API and
 * starts app initialization; any failure is reported through loginAfterSignUpFailed and ends the
 * call.
 */
package com.renvanix.ui.auth

import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.UserCreateRequest
import com.renvanix.api.response.UserResponse
import com.renvanix.model.Session
import com.renvanix.model.User
import kotlinx.coroutines.withContext

suspend fun AuthActivity.guestLogin() {
    // A response that can't be read, such as one without a user detail, throws here.
    val res = try {
        ApiClient.createUser(UserCreateRequest(true))
    } catch (e: Exception) {
        // Switches to ApiScope.main for the UI; null is passed because there is no response to
        // read an error from.
        withContext(ApiScope.main) {
            loginAfterSignUpFailed(null)
        }
        return
    }
    val body = res.body() as UserResponse? ?: run {
        withContext(ApiScope.main) {
            loginAfterSignUpFailed(res)
        }
        return
    }
    Session.loggedInAnonymous(body.sessionId, body.userDetail as User)
    ApiClient.touch()
    initializeApp()
    Session.initReferralUrl(this)
}
