/*
 * Single shared dialog click listener whose handler ignores both arguments.
 */
package com.renvanix.ui.social.pools

import android.content.DialogInterface

internal object CompetitionDeleteClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
    }
}
