/*
 * Closes the progress dialog and shows the server's error message, falling back to a generic one
 * for a null response.
 */
package com.renvanix.ui.auth

import com.renvanix.extensions.serverError
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import retrofit2.Response

fun loginAfterSignUpFailed(res: Response<*>?) {
    AppDialog.dismiss()
    val error = res?.serverError
    Snack.showErrorAlert(error?.message ?: "There was an issue during sign up")
}
