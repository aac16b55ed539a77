/*
 * Dismisses the open AppDialog and shows a snackbar error with the server's message, or a Twitter
 * fallback.
 */
package com.renvanix.ui.auth

import com.renvanix.extensions.serverError
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack

import retrofit2.Response

fun twitterLoginError(res: Response<*>) {
    AppDialog.dismiss()
    val errMsg = res.serverError?.message ?: "There was an issue logging you in via Twitter"
    Snack.showErrorAlert(errMsg)
}
