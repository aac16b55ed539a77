/*
 * Defines the five bottom tab bar tabs, each of which maps to a label string resource and an icon
 * drawable. getDrawable resolves the icon on every call. For the League tab, that icon comes from
 * the shared LeagueFilter state: an active game-list filter picks its own icon, and otherwise the
 * selected league's short name does. Callers therefore have to fetch the drawable again after that
 * state changes.
 */
package com.renvanix.ui.global

import android.graphics.drawable.Drawable

import com.renvanix.R
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.ui.league.gamelist.GameListFilterItem
import com.renvanix.util.Util

enum class TabBarItem  {

    League,
    OnsidePlus,
    Pick,
    Pickers,
    Social;


    fun getDrawable() : Drawable {

        // Only the Pick tab gets the light icon style; the other four tabs are styled grey.
        return Util.styledDrawableIcon(
            iconResource,
            if (this == Pick) R.style.iconLight else R.style.iconGrey
        )
    }

    fun getLabel() : Int {

        return when ( this) {
            OnsidePlus -> R.string.bottom_tab_onside_plus
            Pickers -> R.string.bottom_tab_pickers
            Pick -> R.string.bottom_tab_picks
            League -> R.string.bottom_tab_league
            Social -> R.string.bottom_tab_social
        }
    }

    private val iconResource: Int
        get() {

        return when ( this) {
            OnsidePlus -> R.drawable.ic_onside_plus
            Pickers -> R.drawable.ic_pickers
            Pick -> R.drawable.ic_pick
            Social -> R.drawable.ic_chat
            // A filter value other than the four listed gets the all-sports icon. With no filter,
            // the short name is lowercased before matching, so "NBA" gives the basketball icon. A
            // missing league or an unlisted name falls back to the soccer icon.
            League -> when (LeagueFilter.instance().filter) {
                GameListFilterItem.LiveNow -> R.drawable.ic_live_now
                GameListFilterItem.Soccer -> R.drawable.ic_soccer
                GameListFilterItem.Following -> R.drawable.ic_following
                GameListFilterItem.MyPicks -> R.drawable.ic_my_picks
                // no filter selected: pick the icon from the selected league
                null -> when (LeagueFilter.instance().league?.shortName?.toLowerCase()) {
                    "mlb" -> R.drawable.ic_baseball
                    "ufc" -> R.drawable.ic_mma
                    "nba" -> R.drawable.ic_basketball
                    "nfl" -> R.drawable.ic_football
                    "nhl" -> R.drawable.ic_hockey
                    "ncaaf" -> R.drawable.ic_college_football
                    "ncaab" -> R.drawable.ic_college_basketball
                    else -> R.drawable.ic_soccer
                }
                else -> R.drawable.ic_allsports
            }
        }
    }
}
