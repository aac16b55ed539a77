/*
 * Closes the progress dialog and shows a fixed login error alert.
 */
package com.renvanix.ui.auth

import com.renvanix.util.AppDialog
import com.renvanix.util.Snack

fun initializeAppFailed() {
    AppDialog.dismiss()
    // todo: Localize
    Snack.showErrorAlert("There was an issue logging in")
}
