/*
 * Lists the metrics a leaderboard can be ranked by. Each entry pairs the query value for that
 * metric with a label resource resolved through Util.string. No entry provides a drawable.
 */
package com.renvanix.ui.toppickers.leaderboard

import android.graphics.drawable.Drawable
import com.renvanix.R
import com.renvanix.ui.global.nav.FilterNavItem
import com.renvanix.util.Util

/**
 * Every entry here has a non-null value, even though the type allows null.
 */
enum class RankFilter(val value: String?, private val labelRes: Int) : FilterNavItem {
    Net("net", R.string.netstar_lbl),
    ZScore("z_score", R.string.zscore_lbl),
    AdjustedWin("weighted_win_pct", R.string.adjustedwin_lbl),
    ROI("roi", R.string.roi_lbl),
    Win("win_pct", R.string.win_lbl),
    TotalRisked("wagered", R.string.totalrisked_lbl),
    AtRisk("at_risk", R.string.atrisk_lbl),
    TotalPicks("bets", R.string.totalpicks_lbl),
    TotalWins("wins", R.string.totalwins_lbl),
    TotalLosses("loss", R.string.totallosses_lbl);

    override fun getLabel(): String = Util.string(labelRes)
    override fun getDrawable(): Drawable? = null
}
