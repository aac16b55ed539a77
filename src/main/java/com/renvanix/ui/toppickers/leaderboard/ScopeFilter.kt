/*
 * Holds the two scope choices. AllLeagues sends a null value, so no scope parameter is passed, and
 * the other entry asks for parlays to be included.
 */
package com.renvanix.ui.toppickers.leaderboard

import android.graphics.drawable.Drawable
import com.renvanix.R
import com.renvanix.ui.global.nav.FilterNavItem
import com.renvanix.util.Util

enum class ScopeFilter(val value: String?, private val labelRes: Int) : FilterNavItem {
    AllLeagues(null, R.string.allleagues_lbl),
    AllLeaguesIncludingParlays("includeParlays", R.string.allleagues_includeparlays_lbl);

    override fun getLabel(): String = Util.string(labelRes)
    override fun getDrawable(): Drawable? = null
}
