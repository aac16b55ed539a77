/*
 * Sends the sign-up request and, when it succeeds with a user detail, records the session and logs
 * in with the same credentials. Any failure closes the progress dialog and shows an error. UI
 * changes run inside withContext(ApiScope.main).
 */
package com.renvanix.ui.auth

import androidx.appcompat.widget.AppCompatEditText
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.UserCreateRequest
import com.renvanix.extensions.serverError
import com.renvanix.extensions.showKeyboard
import com.renvanix.model.Session
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.withContext

/** Creates a new user account.
 */
suspend fun AuthActivity.createUserAccount(email: String, password: String, name: String) {
    // A response that can't be read, such as one without a user detail, throws here.
    val response = try {
        ApiClient.createUser(UserCreateRequest(email, password, name))
    } catch (e: Exception) {
        withContext(ApiScope.main) {
            AppDialog.dismiss()
            Snack.showError("There was an issue during sign up")
        }
        // Returning here means no session is recorded and no login is attempted.
        return
    }

    val userDetail = response.body()?.userDetail
    // Both checks are required, so a successful status whose body lacks a user detail takes the
    // error branch.
    if (response.isSuccessful && userDetail != null) {
        // A missing sessionId does not stop sign-up; an empty string is passed instead.
        val sessionId = response.body()?.sessionId ?: ""
        Session.signedUp(sessionId, userDetail)
        loginAfterSignUp(email, password)
    } else {
        withContext(ApiScope.main) {
            AppDialog.dismiss()
            val reason = response.serverError?.message
            // The server's message is preferred, with the generic text as a fallback.
            Snack.showError(reason ?: "There was an issue during sign up")
            // The `!!` throws if the layout has no createNameInput view.
            findViewById<AppCompatEditText>(R.id.createNameInput)!!.showKeyboard()
        }
    }
}
