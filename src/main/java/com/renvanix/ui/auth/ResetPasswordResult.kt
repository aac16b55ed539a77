/*
 * Handles a password-reset response: failure shows the server message or a generic error and stays
 * put; success logs an event, shows a confirmation and switches to the login page.
 */
package com.renvanix.ui.auth

import com.renvanix.analytics.EventOld
import com.renvanix.extensions.serverError
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import retrofit2.Response

fun AuthActivity.resetPasswordResult(res: Response<*>) {
    AppDialog.dismiss()
    if (!res.isSuccessful) {
        val error = res.serverError
        Snack.showError(error?.message ?: "There was an issue resetting your password")
        return
    }
    EventOld.log("resetPasswordSuccess")
    // todo: Localize
    val message = "Your password has been reset\nPlease login"
    Snack.show(message)
    showLoginPage()
}
