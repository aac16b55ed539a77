/*
 * Lists the special game-list filters shown in the filter navigation, each with a resource-backed
 * label and a styled icon. value gives each item's stored identifier. analyticsValue gives the
 * name that GameListFilter.toPropertyMap sends to analytics.
 */
package com.renvanix.ui.league.gamelist

import android.graphics.drawable.Drawable

import com.renvanix.R
import com.renvanix.ui.global.nav.FilterNavItem
import com.renvanix.util.Util

enum class GameListFilterItem: FilterNavItem {
    Following,
    MyPicks,
    LiveNow,
    ActiveLines,
    Soccer;

    override fun getLabel(): String =
        Util.string(labelRes)

    private val labelRes: Int
        get() {
            return when(this) {
                Following -> R.string.following_lbl
                MyPicks -> R.string.mypicks_lbl
                LiveNow -> R.string.livenow_lbl
                ActiveLines -> R.string.gameswithodds_lbl
                Soccer -> R.string.soccer_lbl
            }
        }

    override fun getDrawable(): Drawable?
        {
            val iconRes = when(this) {
                Following -> R.drawable.ic_following
                MyPicks -> R.drawable.ic_my_picks
                LiveNow -> R.drawable.ic_live_now
                ActiveLines -> R.drawable.ic_allsports
                Soccer -> R.drawable.ic_soccer
            }
            // Every icon is drawn with the iconLight style.
            return Util.styledDrawableIcon(iconRes, R.style.iconLight)
        }

    /**
     * Snake_case identifiers, distinct from the analytics names below.
     */
    val value: String
        get() {
            return when(this) {
                Following -> "following"
                MyPicks -> "picks"
                LiveNow -> "live_now"
                ActiveLines -> "active_lines"
                Soccer -> "soccer"
            }
        }

    /**
     * Uses camelCase names, unlike value. Soccer falls to the else branch, so it reports as
     * following, the same as Following.
     */
    val analyticsValue: String
        get() {
            return when(this) {
                MyPicks -> "myPicks"
                LiveNow -> "liveNow"
                ActiveLines -> "activeLines"
                else -> "following"
            }
        }
}
