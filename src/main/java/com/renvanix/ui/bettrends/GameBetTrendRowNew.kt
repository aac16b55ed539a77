/*
 * Fills one row of betting trends for a game's home and away teams from a GameBetTrendsUiModel.
 * update does all the work. It shows or hides the trend values by the unlock flag, then sets the
 * header labels and the team names with logos. After that it writes each side's points, ATS
 * record, rank, cover margin and line from that side's score object. Negative cover margins get a
 * red box and all others a green one. Views are looked up by id on every call, so the layout must
 * contain them or the non-null assertions throw.
 */
package com.renvanix.ui.bettrends

import android.content.Context
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.addLogoFor
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.decimalOptional2
import com.renvanix.extensions.spanColor
import com.renvanix.model.Game
import com.renvanix.ui.game.feed.uiModel.GameBetTrendsUiModel
import com.renvanix.util.Measure
import timber.log.Timber

class GameBetTrendRowNew : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Each call rewrites the shown fields. When one side's score is null, that side's views keep
     * whatever an earlier call put there.
     */
    fun update(gameBetTrendsUiModel: GameBetTrendsUiModel, game: Game) {
        // A locked row hides only the margin and ATS views listed in setUIVisibility. Team names,
        // points and ranks stay visible.
        if ( gameBetTrendsUiModel.isUnlocked){
            setUIVisibility(View.VISIBLE)
            setLockVisibility(View.GONE)
        } else {
            setUIVisibility(View.GONE)
            setLockVisibility(View.VISIBLE)
        }


        // For NHL games the for/against headers are relabelled as goals. The record label below is
        // set from the model for every league.
        if(game?.league?.isNHL() == true) {
            findViewById<AppCompatTextView>(R.id.teamTopFor)!!.text = "Goals For"
            findViewById<AppCompatTextView>(R.id.teamTopAgainst)!!.text = "Goals Against"
            // the label text is read but not used
            findViewById<AppCompatTextView>(R.id.atsRecordLabel)!!.text
        }
        findViewById<AppCompatTextView>(R.id.atsRecordLabel)!!.text = gameBetTrendsUiModel.atsRecordLabel
        findViewById<AppCompatTextView>(R.id.atsRankLabel)!!.text = gameBetTrendsUiModel.atsRankLabel
        findViewById<AppCompatTextView>(R.id.coverLabel)!!.text = gameBetTrendsUiModel.coverLabel

        val homeScore = gameBetTrendsUiModel.homeScore
        val awayScore = gameBetTrendsUiModel.awayScore

        val setTeamLabel = gameBetTrendsUiModel.setTeamLabel

        // With setTeamLabel set, a suffix is added, so a shortName of BOS becomes "BOS (Away)".
        // The names come from the model's game, while the logos below use the game parameter.
        findViewById<AppCompatTextView>(R.id.awayTeamName)!!.text = if(setTeamLabel) gameBetTrendsUiModel.game.awayTeam.shortName + " (Away)" else gameBetTrendsUiModel.game.awayTeam.shortName
        findViewById<AppCompatTextView>(R.id.homeTeamName)!!.text = if(setTeamLabel) gameBetTrendsUiModel.game.homeTeam.shortName + " (Home)" else gameBetTrendsUiModel.game.homeTeam.shortName

        // Both logos are 18 dp square, converted with Measure.densityInt.
        findViewById<AppCompatTextView>(R.id.awayTeamName)?.addLogoFor(game.awayTeam, Size(Measure.densityInt(18),Measure.densityInt(18)), 0)
        findViewById<AppCompatTextView>(R.id.homeTeamName)?.addLogoFor(game.homeTeam, Size(Measure.densityInt(18),Measure.densityInt(18)), 2)

        homeScore?.let {
            findViewById<AppCompatTextView>(R.id.homePointsFor)!!.text = it.pointsFor.decimalOptional2
            // Only the against text is trimmed; the for text is shown exactly as decimalOptional2
            // returns it.
            findViewById<AppCompatTextView>(R.id.homePointsAgainst)!!.text = it.pointAgainst.decimalOptional2.trim()

            Timber.d("homePointsAgainst: ${it.pointAgainst.decimalOptional}")
            // This sets plain text first; it is replaced further down by the styled version of the
            // same string.
            findViewById<AppCompatTextView>(R.id.homeAts)!!.text = it.ats
            var homeMargin = it.volatility
            findViewById<AppCompatTextView>(R.id.homeCoverMargin)!!.text = homeMargin.decimalOptional

           // Only strictly negative volatility is red. For example, -0.5 is red, and 0 or 2.5 are
           // green.
           val marginColorId = if(homeMargin < 0) {
                R.drawable.background_box_red
            } else {
                R.drawable.background_box_green
            }
            findViewById<AppCompatTextView>(R.id.homeCoverMargin)!!.setBackgroundResource(marginColorId)

            val homeAtsSP = SpannableString(it.ats)
            // the bracketed part is shown smaller and in gray
            if(homeAtsSP.contains("(")) {
                val start = homeAtsSP.indexOf("(")
                // indexOf finds the first '(' and the first ')', and the +1 makes the exclusive
                // end include the ')'. For "6-4 (60%)", start is 4 and end is 9. The range is only
                // valid if a ')' comes after the '('.
                val end = homeAtsSP.indexOf(")" ) + 1
                homeAtsSP.spanColor( R.color.dark_gray, start, end)
                // 0.9f draws the bracketed part at 90% of the view's text size.
                homeAtsSP.setSpan(RelativeSizeSpan(0.9f), start,end, 0)

            }
            homeAtsSP.let {
                findViewById<AppCompatTextView>(R.id.homeAts)!!.text = it
            }

            findViewById<AppCompatTextView>(R.id.homeAtsRank)!!.text = it.rank
            findViewById<AppCompatTextView>(R.id.homecurrentLine)!!.text = it.currentLine

        }
        // This mirrors the home block, but awayAts is set only once, as the styled string.
        awayScore?.let {
            Timber.d("points for ${it.pointsFor} ${it.pointsFor.decimalOptional2}")
            findViewById<AppCompatTextView>(R.id.awayPointsFor)!!.text = it.pointsFor.decimalOptional2
            findViewById<AppCompatTextView>(R.id.awayPointsAgainst)!!.text = it.pointAgainst.decimalOptional2.trim()
            Timber.d("awayPointsAgainst: ${ it.pointAgainst.decimalOptional}")

            var awayMargin = it.volatility
            findViewById<AppCompatTextView>(R.id.awayCoverMargin)!!.text = awayMargin.decimalOptional
            findViewById<AppCompatTextView>(R.id.awaycurrentLine)!!.text = it.currentLine
            val marginColorId = if(awayMargin < 0) {
                R.drawable.background_box_red
            } else {
                R.drawable.background_box_green
            }
            findViewById<AppCompatTextView>(R.id.awayCoverMargin)!!.setBackgroundResource(marginColorId)

            val awayAtsSP = SpannableString(it.ats)
            if(awayAtsSP.contains("(")) {
                val start = awayAtsSP.indexOf("(")
                val end = awayAtsSP.indexOf(")" ) + 1
                awayAtsSP.spanColor(R.color.dark_gray, start, end)
                awayAtsSP.setSpan(RelativeSizeSpan(0.9f), start,end, 0)

            }

            awayAtsSP.let {
                findViewById<AppCompatTextView>(R.id.awayAts)!!.text = it
            }

            findViewById<AppCompatTextView>(R.id.awayAtsRank)!!.text = it.rank
        }
    }

    private fun setLockVisibility(visibility: Int) {
    }


    /**
     * Only these four views are toggled; every other field in the row keeps its current
     * visibility.
     */
    private fun setUIVisibility(visibility: Int) {
        findViewById<AppCompatTextView>(R.id.awayCoverMargin)!!.visibility = visibility
        findViewById<AppCompatTextView>(R.id.homeCoverMargin)!!.visibility = visibility
        findViewById<AppCompatTextView>(R.id.awayAts)!!.visibility = visibility
        findViewById<AppCompatTextView>(R.id.homeAts)!!.visibility = visibility

    }
}
