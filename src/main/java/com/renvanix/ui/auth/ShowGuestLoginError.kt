/*
 * Closes the progress dialog and reports a guest account failure with the server's message or a
 * fallback.
 */
package com.renvanix.ui.auth

import com.renvanix.extensions.serverError
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import retrofit2.Response

fun AuthActivity.showGuestLoginError(resp: Response<*>) {
    AppDialog.dismiss()
    val reason = resp.serverError?.message
    // This uses showError, where the Facebook and Google handlers use showErrorAlert.
    Snack.showError(reason ?: "There was an issue creating your guest account")
}
