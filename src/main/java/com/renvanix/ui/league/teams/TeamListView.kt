/*
 * Fills one team row: the label gets the team name, the follow icon is set from the team, and a
 * 24dp logo is shown only when the league's config allows logos and the team has a logo URL. The
 * trailing chevron is shown or hidden on each update.
 */
package com.renvanix.ui.league.teams

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.addImageFor
import com.renvanix.extensions.bind
import com.renvanix.model.Team
import com.renvanix.ui.global.FollowIcon
import com.renvanix.util.AppConfig
import com.renvanix.util.Measure

class TeamListView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Looked up lazily through the bind extension, so it is only resolved after the row's children
     * exist.
     */
    private val followIcon: FollowIcon by bind(R.id.followIcon)

    fun update(team: Team, hideChevron: Boolean = false) {
        findViewById<AppCompatTextView>(R.id.labelView)!!.text = team.name
        followIcon.initialize(team, false)

        if (AppConfig.showLogos(team.leagueId) && team.logoUrl != null) {
            // The logo is sized to 24dp converted to pixels for the current screen density.
            findViewById<AppCompatTextView>(R.id.labelView)!!.addImageFor(team.logoUrl ?: "", Measure.densityInt(24), 0)
        } else {
            // Clears any logo left from an earlier update, so a reused row never shows another
            // team's image.
            findViewById<AppCompatTextView>(R.id.labelView)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        findViewById<AppCompatImageView>(R.id.chevronImg)!!.visibility = if (hideChevron) View.GONE else View.VISIBLE
    }

    /**
     * Same as calling the two-argument update with the chevron visible.
     */
    fun update(team: Team) = update(team, false)

}
