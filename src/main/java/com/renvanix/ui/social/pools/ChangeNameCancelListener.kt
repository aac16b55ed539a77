package com.renvanix.ui.social.pools

import android.content.DialogInterface

/**
 * Cancelling a name change does nothing beyond closing the dialog.
 */
object ChangeNameCancelListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {}
}
