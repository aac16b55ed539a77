/*
 * Unwinds a failed parlay submission: closes the dialog, clears the held parlay, queues the
 * server's or a fallback error snackbar for the next screen, then goes back.
 */
package com.renvanix.ui.post

import com.renvanix.extensions.serverError
import com.renvanix.util.AppDialog
import com.renvanix.util.ParlayManager
import com.renvanix.util.Snack
import retrofit2.Response

internal fun PostCommentActivity.showParlayError(
    response: Response<*>
) {
    AppDialog.dismiss()
    ParlayManager.clearParlay()
    val message = (response.serverError?.message
        ?: "Sorry, there was an issue creating this parlay.")
    Snack.showErrorInNextActivity(message)
    onBackPressed()
}
