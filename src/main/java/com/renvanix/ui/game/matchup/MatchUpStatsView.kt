/*
 * Fills a match-up stats card from a Game, an optional MatchUpStatsUiModel and a
 * MatchUpLast5Filter. update decides visibility, sets the team name headers and label, picks one
 * item list, and then sets up the toggle bar. setStats clears the row container and rebuilds it
 * through addRow, which inflates one cell per item and fills it through setUI. The filter's unit
 * is shared state: update reads it to choose a list, and the toggle callback writes it before
 * rebuilding rows, so a later update shows the same unit.
 */
package com.renvanix.ui.game.matchup

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvanix.R
import com.renvanix.extensions.addLogoFor
import com.renvanix.model.Game
import com.renvanix.model.filter.MatchUpLast5Filter
import com.renvanix.ui.game.matchup.uiModel.MatchUpStatsUiModel
import com.renvanix.ui.game.matchup.uiModel.MatchUpStatsUiModelItems
import com.renvanix.ui.global.ToggleBar
import com.renvanix.util.Measure

/**
 * MatchUpStats view
 */
class MatchUpStatsView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    fun update(game: Game, matchUpStatsUiModel: MatchUpStatsUiModel?, filter:MatchUpLast5Filter,
               locationToggleListener: ToggleBar.ToggleListener) {
        // The view is hidden only when a model exists and all three lists are null or empty; a
        // null model leaves the view visible with names and rows untouched.
        if (matchUpStatsUiModel != null &&
                matchUpStatsUiModel.matchUpStatsUiModelItems.isNullOrEmpty() &&
                matchUpStatsUiModel.matchUpStatsUiModelItemsLeft.isNullOrEmpty() &&
                matchUpStatsUiModel.matchUpStatsUiModelItemsRight.isNullOrEmpty()){
            visibility = GONE
            return
        }
        visibility = VISIBLE
        matchUpStatsUiModel?.let {
            // homeTeamName is written here and then again by the rightName branch below, so the
            // value from that branch is the one shown.
            findViewById<AppCompatTextView>(R.id.homeTeamName)!!.text = game.homeTeam.shortName
            findViewById<AppCompatTextView>(R.id.tv_matchup_label)!!.text = it.label
            val leftName = it.leftName
            // A model-supplied name replaces the team short name, and no logo is added for it; the
            // home side below follows the same rule with rightName.
            if (leftName != null) {
                findViewById<AppCompatTextView>(R.id.awayTeamName)!!.text = leftName
            } else {
                findViewById<AppCompatTextView>(R.id.awayTeamName)!!.text = game.awayTeam.shortName
                // The logo is 18 by 18 density-scaled pixels; the last argument is 0 here and 2
                // for the home team.
                findViewById<AppCompatTextView>(R.id.awayTeamName)?.addLogoFor(game.awayTeam,
                        Size(Measure.densityInt(18), Measure.densityInt(18)), 0)

            }
            val rightName = it.rightName
            if (rightName != null) {
                findViewById<AppCompatTextView>(R.id.homeTeamName)!!.text = rightName
            } else {
                findViewById<AppCompatTextView>(R.id.homeTeamName)!!.text = game.homeTeam.shortName
                findViewById<AppCompatTextView>(R.id.homeTeamName)?.addLogoFor(game.homeTeam,
                        Size(Measure.densityInt(18), Measure.densityInt(18)), 2)

            }
            // The combined list wins when present; otherwise the list for the selected unit is
            // shown, Right for Defense and Left for Offense and fallback toggle choices.
            setStats(it.matchUpStatsUiModelItems ?: if (filter.unit == "Defense") it.matchUpStatsUiModelItemsRight else it.matchUpStatsUiModelItemsLeft)
        }
        // With a null model, toggles is null, so initToggle returns at once.
        initToggle(filter, matchUpStatsUiModel,matchUpStatsUiModel?.toggles)
    }

    private fun setStats(matchUpStatsUiModelItems: List<MatchUpStatsUiModelItems>?) {
        // Rows must be cleared first because toggle selections call setStats again; without this,
        // each switch would add rows below the old ones.
        findViewById<LinearLayout>(R.id.matchUpTopLayout)!!.removeAllViews()
        // A null list leaves the container empty.
        matchUpStatsUiModelItems?.forEachIndexed { index, uiModel ->
            addRow(findViewById<LinearLayout>(R.id.matchUpTopLayout)!!, uiModel, index)
        }
    }

    private fun addRow(layout: LinearLayout, matchUpStatsUiModel: MatchUpStatsUiModelItems, index:Int) {
        // Passing false for attachToRoot lets the cell take layout params from the parent without
        // being added yet; addView attaches it below.
        val view = LayoutInflater.from(context).inflate(R.layout.view_matchup_cell, layout, false)

        // Rows 0, 2, 4 and so on get the grey background, and odd rows keep the background from
        // the cell layout.
        if(index % 2 == 0){
            view.setBackgroundResource(R.drawable.background_solid_light_grey)
        }
        val away = view.findViewById<AppCompatTextView>(R.id.away)!!
        val label = view.findViewById<AppCompatTextView>(R.id.label)!!
        val home = view.findViewById<AppCompatTextView>(R.id.home)!!
        setUI(away, label, home, matchUpStatsUiModel)

        layout.addView(view)
    }

    private fun setUI(away: AppCompatTextView, label: AppCompatTextView, home: AppCompatTextView, matchUpStatsUiModel: MatchUpStatsUiModelItems) {
        away.text = matchUpStatsUiModel.awayValue
        label.text = matchUpStatsUiModel.label
        home.text = matchUpStatsUiModel.homeValue
    }


    private fun initToggle(filter: MatchUpLast5Filter, matchUpStatsUiModel: MatchUpStatsUiModel?, toggles: List<String>?) {
        // With no toggles the bar keeps whatever visibility the layout gives it.
        if (toggles.isNullOrEmpty()) return
        findViewById<ToggleBar>(R.id.matchupStatsToggleBar)!!.visibility = View.VISIBLE
        // Each toggle uses its string twice, and the third argument is true only for the string
        // equal to filter.unit.
        findViewById<ToggleBar>(R.id.matchupStatsToggleBar)!!.addToggles(toggles.map { ToggleBar.Toggle(it, it, filter.unit == it) }, object : ToggleBar.ToggleListener {
            override fun onToggleSelected(toggle: ToggleBar.Toggle) {
                filter.unit = toggle.obj as String
                // Any unit other than Defense shows the Left list, matching the choice update
                // makes; the combined list is not used after a toggle.
                when (filter.unit) {
                    "Offense" -> setStats(matchUpStatsUiModel?.matchUpStatsUiModelItemsLeft)
                    "Defense" -> setStats(matchUpStatsUiModel?.matchUpStatsUiModelItemsRight)
                    else -> setStats(matchUpStatsUiModel?.matchUpStatsUiModelItemsLeft)
                }
            }

        })
    }


}
