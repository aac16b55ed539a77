/*
 * Fills a game row layout from one Game: team names with optional logos, opening and current
 * lines, a status ticker, a line count and an optional rotated chevron. update must run before
 * bounds is read, because bounds depends on the stored game. Every view is looked up by id with
 * !!, so the inflated layout must contain all of them.
 */
package com.renvanix.ui.picks

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.addLogoFor
import com.renvanix.model.Game
import com.renvanix.model.Team
import com.renvanix.util.AppConfig
import com.renvanix.util.Measure

class PickListGameRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private lateinit var game: Game

    fun update(game: Game, showLeague: Boolean = true, rotateChevron: Boolean = false) {
        // Stored first so that bounds, used by updateTeamName below, can read it.
        this.game = game

        // get teams
        val topTeam = if (game.isSoccer) game.homeTeam else game.awayTeam
        // Soccer puts the home team on top; other sports put the away team on top.
        val bottomTeam = if (game.isSoccer) game.awayTeam else game.homeTeam

        // set the team names
        updateTeamName(findViewById<AppCompatTextView>(R.id.topTeamNameView)!!, topTeam)
        updateTeamName(findViewById<AppCompatTextView>(R.id.bottomTeamNameView)!!, bottomTeam)

        // open lines
        findViewById<AppCompatTextView>(R.id.openLineTopView)!!.text = game.totalOrAwayLineDisplay(true)
        findViewById<AppCompatTextView>(R.id.openLineBottomView)!!.text = game.spreadOrHomeLineDisplay(true)

        // current lines
        findViewById<AppCompatTextView>(R.id.currentLineTopView)!!.text = game.totalOrAwayLineDisplay(false)
        findViewById<AppCompatTextView>(R.id.currentLineBottomView)!!.text = game.spreadOrHomeLineDisplay(false)

        // build the status ticker text
        var status = game.getGameStatusTickerFormatted(true)

        // league
        if (showLeague && game.league != null) {
            // The league prefix is joined with a bullet, giving "short league name • status".
            status = "${game.league?.displayShort} \u2022 $status"
        }

        // set the status ticker text
        findViewById<AppCompatTextView>(R.id.statusTextView)!!.text = status

        // how many lines?
        game.totalActiveLines.let {
            // Picks the singular only for exactly one, so the row reads "1 line" but "0 lines" or
            // "3 lines".
            val total = if (it == 1) "line" else "lines"
            findViewById<AppCompatTextView>(R.id.linesTextView)!!.text = "$it $total"
        }

        // rotate the chevron
        if (rotateChevron) {
            findViewById<AppCompatImageView>(R.id.chevronImage)!!.rotation = 180f
        }
    }

    private fun updateTeamName(view: TextView, team: Team) {
        view.text = team.displayName

        // add a logo if we can
        if (AppConfig.showLogos(team.leagueId)) {
            // The logo size comes from bounds, which depends on the game's sport.
            view.addLogoFor(team, bounds)
        } else {
            // clear any drawable if hiding
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Football logos are 20 by 20, fighting logos are 16 wide by 12 high, and all others are 18 by
     * 18, each value passed through Measure.densityInt.
     */
    val bounds: Size
        get() = when {
            game.isFootball -> Size(Measure.densityInt(20), Measure.densityInt(20))
            game.isFighting -> Size(Measure.densityInt(16), Measure.densityInt(12))
            else -> Size(Measure.densityInt(18), Measure.densityInt(18))
        }
}
