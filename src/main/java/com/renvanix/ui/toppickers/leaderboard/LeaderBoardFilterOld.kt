/*
 * Defines four leaderboard filter categories as navigation items labelled from string resources,
 * with no icon.
 */
package com.renvanix.ui.toppickers.leaderboard

import android.graphics.drawable.Drawable

import com.renvanix.R
import com.renvanix.ui.global.nav.FilterNavItem
import com.renvanix.util.Util

enum class LeaderBoardFilterOld(private val labelRes: Int) : FilterNavItem {
    Leagues(R.string.sport_lbl),
    Ranks(R.string.rank_lbl),
    Periods(R.string.time_lbl),
    Groups(R.string.group_lbl);

    /**
     * Resolved once when the enum constant is first initialised, then kept.
     */
    private val labelText: String = Util.string(labelRes)

    /**
     * Returns the text captured at initialisation rather than looking the resource up again.
     */
    override fun getLabel(): String = labelText

    override fun getDrawable(): Drawable? = null
}
