/*
 * Binds one leaderboard entry into this row: name, one-based rank, the value text and its color,
 * avatar, follow icon and background. update is the only entry point. It looks up child views by
 * id on every call, so the inflated layout must contain each of those ids or the !! throws. The
 * last bound handle stays in user. fromGameView switches to a compact variant with a smaller
 * avatar, smaller name text and a win-loss-push line.
 */
package com.renvanix.ui.toppickers.leaderboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.api.response.LeaderBoardItem
import com.renvanix.extensions.bankrollFormat
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.winLossColor
import com.renvanix.extensions.thousandFormat
import com.renvanix.model.UserHandle
import com.renvanix.persistence.LeaderBoardFilterState
import com.renvanix.ui.global.FollowIcon
import com.renvanix.ui.global.TrackIconView
import com.renvanix.ui.global.UserIconView
import kotlin.math.roundToInt

class LeaderBoardItemView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * A getter, not a cached field, so each access runs findViewById again.
     */
    private val userImageView: UserIconView
        get() = findViewById<View>(R.id.userTachometerView)!! as UserIconView
    private val followIcon: FollowIcon
        get() = findViewById<View>(R.id.followIconView)!! as FollowIcon
    /**
     * Written only by update, and only when the item has a user, so it keeps the previous handle
     * otherwise.
     */
    var user: UserHandle? = null

    fun update(item: LeaderBoardItem, fromGameView: Boolean = false) {
        // A null user returns before anything is touched, so the row keeps whatever an earlier
        // bind put in it.
        val userHandle = item.user ?: return
        user = userHandle

        findViewById<AppCompatTextView>(R.id.nameView)!!.text = userHandle.fullName
        findViewById<AppCompatTextView>(R.id.infoView)!!.visibility = GONE
        // rank is zero-based here: rank 0 is shown as 1, rank 9 as 10.
        findViewById<AppCompatTextView>(R.id.positionView)!!.text = (item.rank + 1).thousandFormat(0)
        userImageView.user = userHandle

        // Falls back to bankroll only when value is zero, so a losing value of -3 is shown as is.
        val value: Float = if (item.value != 0f) item.value else item.bankroll

        // The filter state is read on each bind. In bankroll mode the value is rounded first, so
        // 12.6 is formatted from 13 with a dollar sign; otherwise the raw float is printed
        // followed by a star character, such as 12.5 with a star.
        findViewById<AppCompatTextView>(R.id.valueView)!!.text = if (LeaderBoardFilterState.load().showBankroll) {
            "$" + value.roundToInt().bankrollFormat
        } else {
            "$value\u2605"
        }
        // The color comes from the winLossColor extension applied to the same value that was
        // chosen above.
        findViewById<AppCompatTextView>(R.id.valueView)!!
            .setTextColor(ContextCompat.getColor(context, value.winLossColor))

        // The app user's own row gets a fixed highlight color and no follow or track icon. Every
        // other row gets a ripple background that depends on fromGameView.
        if (userHandle.isAppUser) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.highlight_background_light_blue))
            followIcon.visibility = INVISIBLE
            findViewById<TrackIconView>(R.id.trackIcon)!!.visibility = INVISIBLE
        } else {
            followIcon.visibility = VISIBLE
            followIcon.initialize(userHandle, false, "leaderboard")
            if (fromGameView) {
                setBackgroundResource(R.drawable.background_gray_blue_ripple)
            } else {
                setBackgroundResource(R.drawable.background_white_blue_ripple)
            }
        }

        // This runs for every row after the branch, so the track icon ends up GONE in both cases.
        findViewById<TrackIconView>(R.id.trackIcon)!!.visibility = GONE

        if (fromGameView) {
            // Changing layoutParams in place does not lay the view out again by itself, hence the
            // requestLayout call below.
            userImageView.layoutParams.height = resources.getDimension(R.dimen.user_icon_size_small).toInt()
            userImageView.layoutParams.width = resources.getDimension(R.dimen.user_icon_size_small).toInt()
            userImageView.requestLayout()
            findViewById<AppCompatTextView>(R.id.pickScoreView)!!.visibility = GONE
            findViewById<AppCompatTextView>(R.id.infoView)!!.visibility = VISIBLE
            // Shows the record as wins-losses-pushes with the win percentage, for example 10-5-1
            // followed by the decimalOptional form of winPct.
            findViewById<AppCompatTextView>(R.id.infoView)!!.text =
                "${item.wins}-${item.loss}-${item.push} (${item.winPct?.decimalOptional}%)"
            findViewById<AppCompatTextView>(R.id.nameView)!!.setTextSize(14f)
            // In the game view the app user's follow icon is shown again, this time with a star
            // image.
            if (userHandle.isAppUser) {
                followIcon.visibility = VISIBLE
                followIcon.setStarImage()
            }
        }
    }
}
