/*
 * Lists the main navigation destinations with their label text and icon resources. The entries
 * from Border onward keep the default value of 0 for both.
 */
package com.renvanix.ui.global.nav

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.renvanix.R

enum class MenuNavItem(@StringRes val labelRes: Int = 0, @DrawableRes val iconRes: Int = 0) {
    Games(R.string.games_lbl, R.drawable.nav_games),
    Standings(R.string.standings_lbl, R.drawable.nav_standings),
    Teams(R.string.myteams_lbl, R.drawable.nav_myteams),
    Feed(R.string.feed_lbl, R.drawable.nav_feed),
    LeaderBoard(R.string.leaderboard_lbl, R.drawable.nav_leaderboard),
    Pools(R.string.pools_lbl, R.drawable.nav_competition),
    Pickers(R.string.mypickers_lbl, R.drawable.nav_pickers),
    Settings(R.string.settings_lbl, R.drawable.nav_settings),
    Border,
    Profile,
    ProfileImage,
    Messages,
    Notifications,
    GameAlerts;

    companion object {
        fun fromString(category: String): MenuNavItem {
            // The name match ignores case, so "pools" gives Pools. Any string that matches no
            // entry falls back to Games.
            return MenuNavItem.values().find { it.name.equals(category, ignoreCase = true) }
                ?: Games
        }
    }
}
