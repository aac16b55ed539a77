/*
 * Logs in with email credentials; an unsuccessful response or one without a user detail shows the
 * failure on the main dispatcher and returns, otherwise the session is stored, the referral URL
 * and API are set up, and initialization starts.
 */
package com.renvanix.ui.auth

import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.LoginRequest
import com.renvanix.api.request.LoginSource
import com.renvanix.api.response.UserDetailResponse
import com.renvanix.application.OnsideSports
import com.renvanix.model.Session
import kotlinx.coroutines.withContext

suspend fun AuthActivity.loginEmail(username: String, password: String) {
    val req = LoginRequest(LoginSource.email)
    val res = ApiClient.login(req, username, password)
    val details = res.body() as UserDetailResponse?
    val user = details?.userDetail
    if (!res.isSuccessful || user == null) {
        withContext(ApiScope.main) {
            showLoginEmailFailure(res)
        }
        return
    }
    Session.loggedInEmail(details.sessionId, user, false)
    Session.initReferralUrl(this)
    ApiClient.touch()
    // Records the reset-password flag on the app instance before initializeApp runs.
    if (details.resetPassword) {
        OnsideSports.instance.isUsingResetPassword = true
    }
    initializeApp()
}
