/*
 * Lists the time windows a leaderboard can be filtered by. Each entry pairs a query value with a
 * label resource that Util.string resolves. All sends no value at all.
 */
package com.renvanix.ui.toppickers.leaderboard

import android.graphics.drawable.Drawable
import com.renvanix.R
import com.renvanix.ui.global.nav.FilterNavItem
import com.renvanix.util.Util

enum class PeriodFilter(val value: String?, private val labelRes: Int) : FilterNavItem {
    Today("today", R.string.today_lbl),
    Yesterday("yesterday", R.string.yesterday_lbl),
    PastWeek("last7", R.string.pastweek_lbl),
    PastMonth("last30", R.string.pastmonth_lbl),

    /**
     * A null value means no period restriction is passed.
     */
    All(null, R.string.alltime_lbl);

    override fun getLabel(): String = Util.string(labelRes)
    override fun getDrawable(): Drawable? = null
}
