/*
 * Resets the password through ApiClient on the calling coroutine, then passes the response to
 * resetPasswordResult in ApiScope.main's context.
 */
package com.renvanix.ui.auth

import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope

import kotlinx.coroutines.withContext

/*
  Extension functions for "Authenticate Activity"
 */

suspend fun AuthActivity.resetPassword(email: String, password: String, pin: String) {
    val response = ApiClient.resetPassword(email, password, pin)
    withContext(ApiScope.main) {
        resetPasswordResult(response)
    }
}
