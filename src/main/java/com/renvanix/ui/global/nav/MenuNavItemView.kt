/*
 * Draws one main menu row from a MenuNavItem. It sets the label text and icon, the selected state,
 * and the nav_text_disabled colour with italic text when the row is disabled. It also sets a badge
 * count, which only the Pools entry fills.
 */
package com.renvanix.ui.global.nav

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.persistence.NotificationRepo
import com.renvanix.ui.global.notification.BadgeView

class MenuNavItemView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)
    constructor(context: Context, attr: AttributeSet, defStyle: Int) : super(context, attr, defStyle)

    fun update(item: MenuNavItem, selected: Boolean, disabled: Boolean) {
        // Each call looks up labelView again, and the !! throws if the inflated layout does not
        // contain it.
        findViewById<AppCompatTextView>(R.id.labelView)!!.setText(item.labelRes)
        findViewById<AppCompatTextView>(R.id.labelView)!!.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0)
        isSelected = selected
        val color = ContextCompat.getColor(context, if (disabled) R.color.nav_text_disabled else R.color.nav_text)
        val style = if (disabled) Typeface.ITALIC else Typeface.NORMAL
        findViewById<AppCompatTextView>(R.id.labelView)!!.setTextColor(color)
        findViewById<AppCompatTextView>(R.id.labelView)!!.setTypeface(null, style)
        when (item) {
            MenuNavItem.Pools -> {
                // Counts unread notifications whose obj type is "group", skipping any notification
                // without an obj. For example, two unread group notifications and one read one
                // give a badge of 2.
                findViewById<BadgeView>(R.id.badgeView)!!.setCount(NotificationRepo.notifications
                    .filter { !it.read && it.obj?.type == "group" }.size)
            }
            else -> {
                // Every other entry sets the badge to 0, so a reused row never keeps an old Pools
                // count.
                findViewById<BadgeView>(R.id.badgeView)!!.setCount(0)
            }
        }
    }

}
