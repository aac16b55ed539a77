package com.renvanix.ui.picks

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.renvanix.R
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.model.Game
import com.renvanix.model.Line
import com.renvanix.model.betting.LineSelection
import com.renvanix.model.betting.LineType
import timber.log.Timber
import java.util.Locale

/**
 * Displays "buttons" for all selections for a given line. The rules for selection display are
 * defined by a combination of sports rules (i.e. in major American sports two buttons are used
 * for pick selection while international sports, or soccer, can require three selection buttons) and
 * betting rules. The sports rules are hardcoded, betting rules are driven by the data returned in
 * the data model
 */
class PickPagerButtonLayout : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var homeLeft = false

    /**
     * Builds the row by inflating and appending children, so it assumes an empty layout; calling
     * it twice appends a second set of buttons. Children alternate button, border, button, so a
     * three-way row has five children and a two-way row has three.
     */
    fun initializeFor(line: Line, disabled: Boolean, game: Game, listener: LineSelectionListener) {

        val homeTeam = game.homeTeam.shortName
        val awayTeam = game.awayTeam.shortName
        val draw = context.getString(R.string.draw_upper_lbl)
        // Money-line and spread rows of soccer games and innings lines, and double-chance rows, put
        // home on the left; every other row puts the Away selection on the left.
        homeLeft = line.type == LineType.DoubleChance || ((game.isSoccer || line.isInnings) &&
                (line.type == LineType.MoneyLine || line.type == LineType.Spread))

        when (line.type) {
            LineType.MoneyLine -> {

                /*
                 * International sports have a draw line, remove it if N/A
                 */
                if (game.isSoccer || line.isInnings) {
                    // In this branch home is on the left and away on the right, the reverse of the
                    // two-way branch below; initialSelect depends on this ordering.
                    getButton().update(homeTeam, line.homeOdds, line, LineSelection.Home, ButtonType.Left, listener)
                    getAddBorder()
                    // A null draw price drops the middle button and its border, leaving a two-way
                    // row with the same left and right sides.
                    if (line.drawOdds != null) {
                        getButton().update(draw, line.drawOdds, line, LineSelection.Draw, ButtonType.Middle, listener)
                            .also { getAddBorder() }
                    }
                    getButton().update(awayTeam, line.awayOdds, line, LineSelection.Away, ButtonType.Right, listener)

                } else {
                    /*
                     * Major American sports do not use a draw line and therefore require a two
                     * selection option
                     */
                    getButton().update(awayTeam, line.awayOdds, line, LineSelection.Away, ButtonType.Left, listener)
                        .also { getAddBorder() }
                    getButton().update(homeTeam, line.homeOdds, line, LineSelection.Home, ButtonType.Right, listener)
                }
            }
            LineType.OverUnder -> {
                // Over is tagged as Away and under as Home, so listeners get the Away/Home
                // selection for these buttons rather than a separate over/under value.
                getButton().update(
                    context.getString(R.string.over_upper_lbl) + " " + line.totalDisplay,
                    line.overOdds,
                    line,
                    LineSelection.Away,
                    ButtonType.Left, listener
                )
                    .also { getAddBorder() }
                getButton().update(
                    context.getString(R.string.under_upper_lbl) + " " + line.totalDisplay,
                    line.underOdds,
                    line,
                    LineSelection.Home,
                    ButtonType.Right, listener
                )
            }
            LineType.Spread -> {
                /*
                 * International sports have a draw line, remove it if N/A
                 */
                if (game.isSoccer || line.isInnings) {
                    getButton().update(
                        "$homeTeam ${line.getHomeSpread(true)}",
                        line.homeOdds,
                        line,
                        LineSelection.Home,
                        ButtonType.Left, listener
                    )
                        .also { getAddBorder() }
                    if (line.drawOdds != null) {
                        getButton().update(
                            "${context.getString(R.string.tie_lbl).uppercase(Locale.getDefault())} $homeTeam ${line.getHomeSpread(true)}",
                            line.drawOdds,
                            line,
                            LineSelection.Draw,
                            ButtonType.Middle, listener
                        )
                            .also { getAddBorder() }
                    }
                    getButton().update(
                        "$awayTeam ${line.getAwaySpread(true)}",
                        line.awayOdds,
                        line,
                        LineSelection.Away,
                        ButtonType.Right, listener
                    )

                } else {
                    /*
                     * Major American sports do not use a draw line and therefore require a two
                     * selection option
                     */
                    getButton().update(
                        "$awayTeam ${line.getAwaySpread(true)}",
                        line.awayOdds,
                        line,
                        LineSelection.Away,
                        ButtonType.Left, listener
                    )
                        .also { getAddBorder() }
                    getButton().update(
                        "$homeTeam ${line.getHomeSpread(true)}",
                        line.homeOdds,
                        line,
                        LineSelection.Home,
                        ButtonType.Right, listener
                    )
                }
            }
            LineType.TeamTotal -> {
                getButton().update(
                    context.getString(R.string.over_upper_lbl) + " " + line.totalDisplay,
                    line.overOdds,
                    line,
                    LineSelection.Away,
                    ButtonType.Left, listener
                )
                    .also { getAddBorder() }
                getButton().update(
                    context.getString(R.string.under_upper_lbl) + " " + line.totalDisplay,
                    line.underOdds,
                    line,
                    LineSelection.Home,
                    ButtonType.Right, listener
                )
            }
            // Yes is reported as Away and No as Home, following the left/right pattern of the
            // totals lines.
            LineType.BothTeamsToScore -> {
                getButton().update(
                    context.getString(R.string.yes_upper_lbl),
                    line.toScoreOdds,
                    line,
                    LineSelection.Away,
                    ButtonType.Left, listener
                )
                    .also { getAddBorder() }
                getButton().update(
                    context.getString(R.string.no_upper_lbl),
                    line.toNotScoreOdds,
                    line,
                    LineSelection.Home,
                    ButtonType.Right, listener
                )
            }
            // The three double-chance outcomes reuse Home, Draw and Away as their left, middle and
            // right selections, whatever outcomes they actually cover.
            LineType.DoubleChance -> {
                getButton().update(
                    "$homeTeam+$draw",
                    line.homeOrDrawOdds,
                    line,
                    LineSelection.Home,
                    ButtonType.Left, listener
                )
                    .also { getAddBorder() }
                getButton().update(
                    "$homeTeam+$awayTeam",
                    line.homeOrAwayOdds,
                    line,
                    LineSelection.Draw,
                    ButtonType.Middle, listener
                )
                    .also { getAddBorder() }
                getButton().update(
                    "$awayTeam+$draw",
                    line.drawOrAwayOdds,
                    line,
                    LineSelection.Away,
                    ButtonType.Right, listener
                )
            }
            else -> Timber.w("Not setup to make pick for ${line.getLineTypeLabel(true)}")
        }

        // Runs after the buttons are added, because the setEnabled override only reaches children
        // that already exist.
        isEnabled = !disabled
    }

    /**
     * Works by child index, so it must run after initializeFor. A null selection does nothing.
     * Index 0 is the left button, childCount - 1 the right one, and index 2 is the middle button
     * in a five-child row.
     */
    fun initialSelect(lineSelection: LineSelection?, game: Game) {
        lineSelection?.let {
            // The row's side order comes from initializeFor. Draw maps to index 2 either way, when
            // a middle button exists.
            with(homeLeft) {
                when {
                    this && lineSelection == LineSelection.Home -> getChildAt(0).performClick()
                    this && lineSelection == LineSelection.Draw && childCount > 3 -> getChildAt(2).performClick()
                    this && lineSelection == LineSelection.Away -> getChildAt(childCount - 1).performClick()
                    !this && lineSelection == LineSelection.Away -> getChildAt(0).performClick()
                    !this && lineSelection == LineSelection.Draw && childCount > 3 -> getChildAt(2).performClick()
                    !this && lineSelection == LineSelection.Home -> getChildAt(childCount - 1).performClick()
                    else -> {}
                }
            }
        }
    }

    /**
     * Passes the state on to every current child so each button's own click handling follows the
     * row.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        (0 until childCount).forEach {
            getChildAt(it).isEnabled = enabled
        }
    }


    /**
     * Adds each new button to the end of this layout, so the order of calls sets the left-to-right
     * order.
     */
    private fun getButton(): PickPagerButton {
        val inflater = LayoutInflater.from(context)
        return inflater.inflateAndAdd(R.layout.view_pick_pager_button, this) as PickPagerButton
    }

    /**
     * Borders are added as ordinary children, so they count toward childCount and the child
     * indexes.
     */
    private fun getAddBorder(): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflateAndAdd(R.layout.view_pick_pager_button_border, this)
    }

}
