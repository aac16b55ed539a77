/*
 * Closes the progress dialog and shows an error alert with the server's message, or a
 * Google-specific fallback text.
 */
package com.renvanix.ui.auth

import com.renvanix.extensions.serverError
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import retrofit2.Response

fun AuthActivity.showGoogleLoginError(resp: Response<*>) {
    AppDialog.dismiss()
    val reason = resp.serverError?.message
    Snack.showErrorAlert(reason ?: "There was an issue logging you in via Google")
}
