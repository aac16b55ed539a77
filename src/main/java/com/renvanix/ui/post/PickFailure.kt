/*
 * Like the parlay error path but leaves ParlayManager untouched: dismisses the dialog, queues the
 * server's or a fallback message, then goes back.
 */
package com.renvanix.ui.post

import com.renvanix.extensions.serverError
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import retrofit2.Response

internal fun PostCommentActivity.showPickError(
    response: Response<*>
) {
    AppDialog.dismiss()
    val message = (response.serverError?.message
        ?: "Sorry, there was an issue making this pick.")
    Snack.showErrorInNextActivity(message)
    onBackPressed()
}
