/*
 * Abstract FrameLayout base for user avatars. Setting user stores the value, then calls the
 * subclass hooks updateImage, with the picture URL, and updatePickscore, in that order. When the
 * session user is internal, it also adds a long-press dialog showing the user's name, id and
 * handle.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.renvanix.model.Session
import com.renvanix.model.UserHandle
import com.renvanix.util.AppDialog

abstract class UserIcon : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Setting null still calls both hooks with null. The long-press listener is added only if
     * isInternal is true when the user is set, and it is not removed here.
     */
    var user: UserHandle? = null
        set(value) {
            field = value
            updateImage(value?.picture)
            updatePickscore()

            if (Session.user.isInternal) {
                setOnLongClickListener { _ ->
                    AppDialog.builder(context, value?.fullName ?: "")
                        .setMessage("${value?.id}\n\n${value?.handle}")
                        .setPositiveButton("OK", null)
                        .show()
                    true
                }
            }
        }

    /**
     * The field is assigned before this hook runs, so subclasses can read user inside it.
     */
    protected abstract fun updateImage(url: String?)
    protected abstract fun updatePickscore()
}
