/*
 * Reports a failed email login after closing the progress dialog, then refocuses the email field
 * with the keyboard.
 */
package com.renvanix.ui.auth

import androidx.appcompat.widget.AppCompatEditText
import com.renvanix.R
import com.renvanix.extensions.showKeyboard
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import retrofit2.Response

fun AuthActivity.showLoginEmailFailure(res: Response<*>) {
    AppDialog.dismiss()
    // todo: Get message from response
    val message = if (res.code() < 500) {
        getString(R.string.popup_incorrectcredentials_lbl)
    } else {
        "There was an issue logging you in"
    }
    Snack.showErrorAlert(message)
    findViewById<AppCompatEditText>(R.id.loginEmailInput)!!.showKeyboard()
}
