/*
 * Closes the dialog, calls checkShowModals if a level-up was reported or else queues a "Parlay
 * created" snackbar, then finishes with a result.
 */
package com.renvanix.ui.post

import com.renvanix.util.AppDialog
import com.renvanix.util.BankrollHelper
import com.renvanix.util.Snack

internal fun PostCommentActivity.finishParlayCreated(hasLevelUp: Boolean) {
    AppDialog.dismiss()
    if (hasLevelUp) {
        BankrollHelper.checkShowModals()
    } else {
        Snack.showInNextActivity("Parlay created")
    }

    finishWithResult()
}
