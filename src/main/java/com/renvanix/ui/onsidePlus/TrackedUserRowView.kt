/*
 * Shows one tracked user as a row: the icon, the full name, the pending pick count, the track icon
 * and the record and win percentage over the last 30 days across all leagues. update must be
 * called for each user bound, and it finds the child views by id on every call.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.api.response.PerformanceStats
import com.renvanix.extensions.decimal0
import com.renvanix.model.UserDetail
import com.renvanix.model.UserHandle
import com.renvanix.persistence.TimeFrame
import com.renvanix.ui.global.TrackIconView
import com.renvanix.ui.global.UserIconView

class TrackedUserRowView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun update(user: UserDetail) {
        userIcon.user = user
        findViewById<AppCompatTextView>(R.id.labelTop)!!.text = user.fullName
        // For example, 0 gives "No picks available", 1 gives "1 pick available" and 4 gives "4
        // picks available". Any other value, negatives included, uses the plural form.
        findViewById<AppCompatTextView>(R.id.labelBottom)!!.text = when (user.pendingPicks) {
            0 -> {
                "No picks available"
            }
            1 -> {
                "1 pick available"
            }
            else -> {
                "${user.pendingPicks} picks available"
            }
        }
        // The text is grey only when pendingPicks is exactly 0, and green otherwise.
        findViewById<AppCompatTextView>(R.id.labelBottom)!!.setTextColor(ContextCompat.getColor(context, if (user.pendingPicks == 0) R.color.text_gray else R.color.green))

        findViewById<TrackIconView>(R.id.trackIcon)!!.user = user

        // Both figures come from the all-leagues stats for TimeFrame.last30, and the percentage is
        // formatted with decimal0.
        val l30Record = PerformanceStats.forAllLeagues(user.performanceStats, TimeFrame.last30).record
        val l30WinPct = PerformanceStats.forAllLeagues(user.performanceStats, TimeFrame.last30).winPct.decimal0

        findViewById<AppCompatTextView>(R.id.labelMiddle)!!.text = "L30 Record: ${l30Record} (${l30WinPct}%)"
    }

    /**
     * The view is looked up on each access, and the getter throws if userIconView is missing from
     * the layout.
     */
    val userIcon: UserIconView
        get() = findViewById(R.id.userIconView)!!

    var items: List<UserHandle> = listOf()
}
