package com.renvanix.ui.social.pools

import android.content.DialogInterface

/**
 * The negative button only closes the dialog; the invite stays pending.
 */
object DeclineInviteCancelListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {}
}
