/*
 * Requests a password reset email, then closes the progress dialog. It either returns to the login
 * page or shows an error.
 */
package com.renvanix.ui.auth

import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.extensions.serverError
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.withContext

suspend fun AuthActivity.sendPasswordReset(email: String) {
    // No try/catch wraps this call, so an exception from forgotPassword reaches the caller.
    val response = ApiClient.forgotPassword(email)
    withContext(ApiScope.main) {
        AppDialog.dismiss()
        if (response.isSuccessful) {
            showLoginPage()
            // The confirmation is queued with showInNextActivity after switching to the login
            // page.
            Snack.showInNextActivity("Password reset email sent")
        } else {
            val reason = response.serverError?.message
            Snack.showError(reason ?: "There was an issue resetting your password")
        }
    }
}
