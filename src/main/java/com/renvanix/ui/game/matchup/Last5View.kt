/*
 * Fills a "last five games" matchup panel: a title, bet-type and scope toggle bars, up to five
 * game rows showing spread, opponent, score and date, and an optional bar chart of each game's
 * home cover value. Callers pass one Last5MatchUp with the active filter to update, which works in
 * a fixed order: it sets the panel's visibility and builds the toggles, sets the header texts,
 * then fills the game rows and bars, then shows or hides the chart rows, and last it initialises
 * the BetTrendsNotActive panel. setBetTrends works on its own and switches between that panel and
 * the table. Every child view is found by id, so the inflated layout must contain each id used
 * here.
 */
package com.renvanix.ui.game.matchup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.model.League
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.MatchUpLast5Filter
import com.renvanix.ui.game.matchup.uiModel.GameUiModel
import com.renvanix.ui.game.matchup.uiModel.Last5MatchUp
import com.renvanix.ui.global.ToggleBar
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.util.Measure
import com.renvanix.util.Util

import kotlin.math.absoluteValue

import timber.log.Timber

/**
 * Each findViewById result is followed by !!, so a layout without one of these ids makes update or
 * setBetTrends throw a NullPointerException instead of skipping the view.
 */
class Last5View : ConstraintLayout {

    /**
     * These are the three usual View constructors, which let the layout inflater build this view
     * from XML with or without attributes and a default style.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Shows exactly one of the BetTrendsNotActive panel and the results table, and it defaults to
     * the table. update hides the table when the game list is empty but never shows it again, so a
     * later call here with true makes the table visible once more.
     */
    fun setBetTrends(isBetTrendsActive: Boolean = true) {


        findViewById<com.renvanix.ui.bettrends.BetTrendsNotActive>(R.id.bet_trends_not_active)!!
            .apply {
                visibility = if (isBetTrendsActive) View.GONE else View.VISIBLE
            }
        findViewById<TableLayout>(R.id.tableLayout)!!
            .apply {
                visibility = if (isBetTrendsActive) View.VISIBLE else View.GONE
            }

    }

    fun update(
        title: String,
        game: Game,
        last5MatchUp: Last5MatchUp?,
        filter: MatchUpLast5Filter,
        league: League?,
        typeListener: ToggleBar.ToggleListener,
        scopeListener: ToggleBar.ToggleListener,
        callback: () -> Unit
    ) {
        // Logs the title and game count, or "null" when the matchup or its list is missing.
        Timber.d("last5MatchUp?.games ${title}  ${last5MatchUp?.games?.size}")
        // A null matchup, null scopes or an empty scope set hides the whole panel, but the rest of
        // update still runs, so texts and toggles are filled while hidden.
        if (last5MatchUp?.availableScopes.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
        // Toggles are built before the empty-games early return, so the toggle bars are set up
        // even when there are no games to list.
        initLast5Toggles(
            last5MatchUp?.availableScopes,
            filter,
            league,
            typeListener,
            scopeListener
        )




        // A null last5MatchUp passes null to the header texts below, which TextView shows as
        // empty.
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_title)!!.apply {
            text = title
        }
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_scope_title)!!.apply {
            text = last5MatchUp?.spreadTitle
        }
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_opp_title)!!.apply {
            text = last5MatchUp?.oppTitle
        }

        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_cover)!!.apply {
            text = last5MatchUp?.awayTitleScope
        }
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_cover_opp)!!.apply {
            text = last5MatchUp?.homeTitleScope
        }

        // Each update sets a fresh listener, which opens the info screen on its BetTrends tab.
        findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.infoButton)!!.setOnClickListener {
            context?.let { InfoActivity.open(it, InfoTab.BetTrends) }
        }


        // No recent games: hide the table and skip the rest of the setup
        if (last5MatchUp?.games?.isEmpty() == true) {
            findViewById<TableLayout>(R.id.tableLayout)!!.visibility = View.GONE
            // Returning here also skips the bar-chart row visibility and the BetTrendsNotActive
            // init at the end, so those keep whatever an earlier update left in them.
            return
        }
        // With a null matchup the rows are left unchanged, the chart rows are hidden below because
        // isBarChartVisible is not true, and the not-active panel is still initialised.
        if (last5MatchUp != null) {
            // Only indices 0 to 4 have rows in the layout, so any game past the fifth is ignored.
            // With fewer than five games, the remaining rows are hidden.
            listOf(R.id.tv_scope_game1, R.id.tv_scope_game2, R.id.tv_scope_game3, R.id.tv_scope_game4, R.id.tv_scope_game5).forEachIndexed { index, id ->
                (findViewById<View>(id)!!.parent as View).visibility = if (index < (last5MatchUp.games?.size ?: 0)) View.VISIBLE else View.GONE
            }
            // Each index has its own set of views, ids ending in index+1, and the five branches
            // differ only in those ids. The chart settings are read from the matchup, so every row
            // uses the same visibility flag and colours.
            last5MatchUp.games?.forEachIndexed { index, gameUiModel ->
                when (index) {
                    0 -> {
                        // The first game goes into the views with suffix 1.
                        setUI(
                            findViewById(R.id.tv_scope_game1)!!,
                            findViewById(R.id.tv_opp_game1)!!,
                            findViewById(R.id.tv_score_game1)!!,
                            findViewById(R.id.tv_date_game1)!!,
                            gameUiModel
                        )



                        val b = last5MatchUp.isBarChartVisible
                        val g = last5MatchUp.positiveColor
                        val r = last5MatchUp.negativeColor

                        // homeCover becomes a Float, and null keeps its meaning, so setBarChart
                        // shows "N/A" for a game without a cover value.
                        setBarChart(
                            b,
                            g,
                            r,
                            findViewById(R.id.top_layout1)!!,
                            findViewById(R.id.bottom_layout1)!!,
                            findViewById(R.id.top_text1)!!,
                            findViewById(R.id.top_view1)!!,
                            findViewById(R.id.bottom_text1)!!,
                            findViewById(R.id.bottom_view1)!!,
                            gameUiModel.homeCover?.toFloat()
                        )
                    }
                    // The second game uses the same steps with the suffix-2 views.
                    1 -> {
                        setUI(
                            findViewById(R.id.tv_scope_game2)!!,
                            findViewById(R.id.tv_opp_game2)!!,
                            findViewById(R.id.tv_score_game2)!!,
                            findViewById(R.id.tv_date_game2)!!,
                            gameUiModel
                        )
                        val b = last5MatchUp.isBarChartVisible
                        val g = last5MatchUp.positiveColor
                        val r = last5MatchUp.negativeColor

                        setBarChart(
                            b,
                            g,
                            r,
                            findViewById(R.id.top_layout2)!!,
                            findViewById(R.id.bottom_layout2)!!,
                            findViewById(R.id.top_text2)!!,
                            findViewById(R.id.top_view2)!!,
                            findViewById(R.id.bottom_text2)!!,
                            findViewById(R.id.bottom_view2)!!,
                            gameUiModel.homeCover?.toFloat()
                        )
                    }
                    // The third game uses the suffix-3 views.
                    2 -> {
                        setUI(
                            findViewById(R.id.tv_scope_game3)!!,
                            findViewById(R.id.tv_opp_game3)!!,
                            findViewById(R.id.tv_score_game3)!!,
                            findViewById(R.id.tv_date_game3)!!,
                            gameUiModel
                        )
                        val b = last5MatchUp.isBarChartVisible
                        val g = last5MatchUp.positiveColor
                        val r = last5MatchUp.negativeColor

                        setBarChart(
                            b,
                            g,
                            r,
                            findViewById(R.id.top_layout3)!!,
                            findViewById(R.id.bottom_layout3)!!,
                            findViewById(R.id.top_text3)!!,
                            findViewById(R.id.top_view3)!!,
                            findViewById(R.id.bottom_text3)!!,
                            findViewById(R.id.bottom_view3)!!,
                            gameUiModel.homeCover?.toFloat()
                        )
                    }
                    // The fourth game uses the suffix-4 views.
                    3 -> {
                        setUI(
                            findViewById(R.id.tv_scope_game4)!!,
                            findViewById(R.id.tv_opp_game4)!!,
                            findViewById(R.id.tv_score_game4)!!,
                            findViewById(R.id.tv_date_game4)!!,
                            gameUiModel
                        )
                        val b = last5MatchUp.isBarChartVisible
                        val g = last5MatchUp.positiveColor
                        val r = last5MatchUp.negativeColor

                        setBarChart(
                            b,
                            g,
                            r,
                            findViewById(R.id.top_layout4)!!,
                            findViewById(R.id.bottom_layout4)!!,
                            findViewById(R.id.top_text4)!!,
                            findViewById(R.id.top_view4)!!,
                            findViewById(R.id.bottom_text4)!!,
                            findViewById(R.id.bottom_view4)!!,
                            gameUiModel.homeCover?.toFloat()
                        )
                    }
                    // The fifth and last game with a row goes into the suffix-5 views.
                    4 -> {
                        setUI(
                            findViewById(R.id.tv_scope_game5)!!,
                            findViewById(R.id.tv_opp_game5)!!,
                            findViewById(R.id.tv_score_game5)!!,
                            findViewById(R.id.tv_date_game5)!!,
                            gameUiModel
                        )

                        val b = last5MatchUp.isBarChartVisible
                        val g = last5MatchUp.positiveColor
                        val r = last5MatchUp.negativeColor

                        setBarChart(
                            b,
                            g,
                            r,
                            findViewById(R.id.top_layout5)!!,
                            findViewById(R.id.bottom_layout5)!!,
                            findViewById(R.id.top_text5)!!,
                            findViewById(R.id.top_view5)!!,
                            findViewById(R.id.bottom_text5)!!,
                            findViewById(R.id.bottom_view5)!!,
                            gameUiModel.homeCover?.toFloat()
                        )
                    }
                }
            }
        }
        // This switches the shared chart rows for all games at once. When the flag is false,
        // setBarChart returned before touching any bar, so hiding these rows is what removes old
        // bars from view.
        if (last5MatchUp?.isBarChartVisible == true) {
            findViewById<TableRow>(R.id.layout_bar_chart_bottom)!!.visibility = View.VISIBLE
            findViewById<TableRow>(R.id.layout_bar_chart_top)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.layout_bar_chart_view)!!.visibility = View.VISIBLE
        } else {
            findViewById<TableRow>(R.id.layout_bar_chart_bottom)!!.visibility = View.GONE
            findViewById<TableRow>(R.id.layout_bar_chart_top)!!.visibility = View.GONE
            findViewById<View>(R.id.layout_bar_chart_view)!!.visibility = View.GONE
        }


        // This runs on every update that has games or a null matchup, handing the not-active panel
        // the game and the callback it is given.
        findViewById<com.renvanix.ui.bettrends.BetTrendsNotActive>(R.id.bet_trends_not_active)!!
            .init(game, callback)


    }

    // Positive values draw an upward bar, negative ones a downward bar, zero is a push
    private fun setBarChart(
        isBarCharVisible: Boolean,
        positiveColor: Int,
        negativeColor: Int,
        topLayout: LinearLayout,
        bottomLayout: LinearLayout,
        toptext: AppCompatTextView,
        topview: View,
        bottomtext: AppCompatTextView,
        bottomView: View,
        value: Float?
    ) {
        // With the chart turned off, the bar views are left exactly as they were.
        if (!isBarCharVisible) {
            return
        }
        when {
            // With no value the top layout shows "N/A" and no bar, while the bottom layout is
            // INVISIBLE, so it still holds its space and the row heights stay aligned.
            value == null -> {
                bottomLayout.visibility = View.INVISIBLE
                topLayout.visibility = View.VISIBLE
                topview.visibility = View.GONE
                toptext.text = "N/A"
            }
            // Example: 2.5 shows "2.5" above a top bar in the positive colour, with a height that
            // Measure.densityInt works out from 2.5.
            value > 0 -> {
                bottomLayout.visibility = View.INVISIBLE
                topLayout.visibility = View.VISIBLE
                topview.visibility = View.VISIBLE
                toptext.text = value.toString()
                topview.layoutParams.height = Measure.densityInt(value)
                topview.setBackgroundColor(positiveColor)
            }
            // Example: -3.5 shows "3.5" on a bottom bar in the negative colour, sized from the
            // absolute value. Only the bottom bar's height and colour are set here, and its
            // visibility is left as it was.
            value < 0 -> {
                bottomLayout.visibility = View.VISIBLE
                topLayout.visibility = View.INVISIBLE
                bottomtext.text = value.absoluteValue.toString()
                bottomView.layoutParams.height = Measure.densityInt(value.absoluteValue)
                bottomView.setBackgroundColor(negativeColor)
            }
            else -> {
                bottomLayout.visibility = View.INVISIBLE
                topLayout.visibility = View.VISIBLE
                topview.visibility = View.GONE
                toptext.text = "PUSH"
            }
        }
    }

    /**
     * Copies the row's four display strings straight into its text views, with no formatting.
     */
    private fun setUI(
        tvScope: AppCompatTextView,
        tvOpp: AppCompatTextView,
        tvScore: AppCompatTextView,
        tvDate: AppCompatTextView,
        gameUiModel: GameUiModel
    ) {
        tvScope.text = gameUiModel.spreadPoint
        tvOpp.text = gameUiModel.oppTeam
        tvScore.text = gameUiModel.score
        tvDate.text = gameUiModel.date
    }

    /**
     * Builds the two toggle groups from the current filter. The type bar is always filled. The
     * scope bar is filled only when the league is known.
     */
    private fun initLast5Toggles(
        availableScopes: Set<LineScope>?,
        filter: MatchUpLast5Filter,
        league: League?,
        typeListener: ToggleBar.ToggleListener,
        scopeListener: ToggleBar.ToggleListener
    ) {
        // Leagues that pass isMLB or isNHL get a moneyline toggle in place of the spread toggle. A
        // null league falls through to Spread/Total.
        val useMoneyLine = league?.isMLB() == true || league?.isNHL() == true
        // Each toggle is selected only when it matches filter.type. If the filter holds a type not
        // offered here, for example Spread for an MLB league, no toggle starts selected.
        var bettingButtons = if (useMoneyLine) {
            listOf(
                ToggleBar.Toggle(
                    "ML",
                    LineType.MoneyLine,
                    selected = filter.type == LineType.MoneyLine
                ),
                ToggleBar.Toggle(
                    "Total",
                    LineType.OverUnder,
                    selected = filter.type == LineType.OverUnder
                )
            )
        } else {
            listOf(
                ToggleBar.Toggle("Spread", LineType.Spread, selected = filter.type == LineType.Spread),
                ToggleBar.Toggle(
                    "Total",
                    LineType.OverUnder,
                    selected = filter.type == LineType.OverUnder
                )
            )
        }

        // The type toggles report changes to typeListener, which the caller supplies.
        findViewById<ToggleBar>(R.id.typeToggleBar)!!.apply {
            addToggles(bettingButtons, typeListener)
        }

        // Util.getScopeFilter builds the scope toggles from the league, the current scope and the
        // scopes the matchup offers, and they report to scopeListener.
        if (league != null) {
            findViewById<ToggleBar>(R.id.scopeToggleBar)!!.apply {
                addToggles(Util.getScopeFilter(league, filter.scope, availableScopes), scopeListener)
            }
        }
    }
}
