/*
 * A row view that fills its child views from one Trend: team logo, team code and record, odds, ATS
 * figures, volatility, rank and a next-game line. update is the only entry point and looks up each
 * child by id on every call. The inflated layout must therefore contain all of those ids, since
 * each lookup is forced non-null with !!. The league is used only to build the logo URL.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.api.response.Trend
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.formatTime
import com.renvanix.extensions.todayTomorrowWeekDayMonthDay
import com.renvanix.model.League
import com.renvanix.model.Team
import com.squareup.picasso.Picasso

class BetTrendRow : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun update(trend: Trend, league: League?) {

        // The logo is shown only when a URL can be built from the league and team code, and hidden
        // when none comes back; a null team or code leaves its visibility as it was.
        trend.team?.let { team ->
            team.code?.let { code -> Team.logoUrl(league, code)?.let { url ->
                Picasso.get().load(url).into(findViewById<AppCompatImageView>(R.id.logoView))
                findViewById<AppCompatImageView>(R.id.logoView)!!.visibility = View.VISIBLE
            } ?: run {
                    findViewById<AppCompatImageView>(R.id.logoView)!!.visibility = View.GONE
                } }
        }


        findViewById<AppCompatTextView>(R.id.teamTop)!!.text = trend.team?.code

        // odds destructures into two strings, and only when both are empty does the top label read
        // TBD with the bottom one cleared, so a single empty half is still shown as is.
        val (f, s) = trend.odds
        if (f.isEmpty() && s.isEmpty()) {
            findViewById<AppCompatTextView>(R.id.label1Top)!!.text = "TBD"
            findViewById<AppCompatTextView>(R.id.label1Bottom)!!.text = ""
        }
        else {
            findViewById<AppCompatTextView>(R.id.label1Top)!!.text = f
            findViewById<AppCompatTextView>(R.id.label1Bottom)!!.text = s
        }

        findViewById<AppCompatTextView>(R.id.teamBottom)!!.text = trend.team?.recordDisplay
        findViewById<AppCompatTextView>(R.id.label2Top)!!.text = trend.stats?.ats
        findViewById<AppCompatTextView>(R.id.label2Bottom)!!.text = trend.stats?.atsPercent?.decimalOptional + "%"

        val volatility = trend.stats?.volatility
        findViewById<AppCompatTextView>(R.id.label3Top)!!.text = volatility?.decimalOptional
        // Negative volatility gets a red box and zero or positive a green one; a null value leaves
        // the text empty and the background unchanged.
        if (volatility != null) {
            val volatilityBackground = if (volatility < 0) R.drawable.background_box_red else R.drawable.background_box_green
            findViewById<AppCompatTextView>(R.id.label3Top)!!.setBackgroundResource(volatilityBackground)
        }


        // The rank is appended after a hash sign, so a rank of 3 shows as #3.
        findViewById<AppCompatTextView>(R.id.label3Bottom)!!.text = "#" + trend.rank

        // A home game (isHome == 1) gives "vs " plus the opponent code and any other value gives
        // "@", followed by a bullet, the day text and the time; no team or no next game leaves the
        // line empty.
        val content = trend.team?.nextGame?.let { nextGame ->
            val vsAt = if (nextGame.isHome == 1) "vs " else "@"
            val day = nextGame.date.todayTomorrowWeekDayMonthDay
            val time = nextGame.datetime.formatTime
            "$vsAt${nextGame.opponent.code} \u2022  $day $time"
        } ?: ""

        findViewById<AppCompatTextView>(R.id.nextGameTextView)!!.text = content
    }
}
