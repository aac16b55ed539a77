/*
 * Defines the leaderboard group choices as filter navigation items, each with a query value, a
 * string-resource label and no icon.
 */
package com.renvanix.ui.toppickers.leaderboard

import android.graphics.drawable.Drawable

import com.renvanix.R
import com.renvanix.ui.global.nav.FilterNavItem
import com.renvanix.util.Util

enum class GroupFilter(val value: String?, private val labelRes: Int) : FilterNavItem {
    Everyone(null, R.string.everyone_lbl),
    Following("following", R.string.following_lbl),
    UserGroup("_user_group", R.string.empty),
    UserSubGroup( "_user_sub_group",R.string.empty)
;
    /**
     * Looks the string up again on every call instead of caching it.
     */
    override fun getLabel(): String = Util.string(labelRes)

    override fun getDrawable(): Drawable? = null
}
