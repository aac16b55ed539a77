/*
 * Builds a horizontally paged set of pick panels for one game, one page per labeled group of
 * betting lines, with a toggle bound to the pager. `initialize` stores the listener and the line
 * to preselect, then `update` resets the pager and toggle and, if the pager has no children,
 * builds pages from `availableLines`. In parlay mode, line types are force-disabled based on the
 * parlay's legs for this game. Button selections come back through `onLineSelected`, which keeps a
 * single selected button tag, forwards the choice to the listener and completes coach marks.
 * `initialize` must run before anything that touches `listener`, since it is `lateinit`.
 */
package com.renvanix.ui.picks

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.renvanix.R
import com.renvanix.extensions.bind
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.model.Game
import com.renvanix.model.Line
import com.renvanix.model.Parlay
import com.renvanix.model.ParlayLeg
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineSelection
import com.renvanix.model.betting.LineType
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.HorizontalPager
import com.renvanix.ui.global.HorizontalToggle
import com.renvanix.ui.global.overlays.InfoOverlayView
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.Measure
import com.renvanix.util.ParlayManager

import timber.log.Timber

/**
 * A view that shows the views for a horizontal scroll of HorizontalPager
 */
class PickPagerView : LinearLayout, LineSelectionListener {

    private val toggle: HorizontalToggle by bind(R.id.toggle)
    private val pager: HorizontalPager by bind(R.id.pager)
    /**
     * Inflated from the ViewStub the first time a game has no lines, then reused and only toggled
     * visible or gone.
     */
    private var emptyView: EmptyView? = null
    private lateinit var listener: LineSelectionListener
    private var initialLine: Line? = null
    private var initialSelection: LineSelection? = null
    private lateinit var game: Game
    /**
     * Tag of the currently selected button; null until the first selection, and used to find and
     * unselect that button when another is chosen.
     */
    private var selectedButtonTag: String? = null

    /**
     * Line types whose buttons are built disabled; only the parlay branch of the private
     * `initialize` assigns it.
     */
    private var disabledTypes: List<LineType> = emptyList()

    // Required ctors
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The pager's child widths are set before the toggle is bound to it.
        pager.setAllChildViewsToPagerWidth()
        toggle.setupWith(pager)
    }

    fun initialize(
        game: Game,
        isParlay: Boolean,
        listener: LineSelectionListener,
        initialLine: Line? = null,
        initialSelection: LineSelection? = null) {
        this.listener = listener
        this.initialLine = initialLine
        this.initialSelection = initialSelection
        update(game, isParlay)
    }

    fun update(game: Game, isParlay: Boolean) {
        pager.reset()
        toggle.reset()
        this.game = game
        // Pages are built only when the pager reports no children after the reset.
        if (!pager.hasChildren()) {
            initialize(isParlay)
        }
    }

    /**
     * Index of the page holding the initial line; stays 0 when no line matches, so the pager opens
     * on its first page.
     */
    private var initialPage = 0

    private fun initialize(isParlay: Boolean) {
        if (isParlay && ParlayManager.parlay != null) {
            val parlay: Parlay = ParlayManager.parlay!!
            val legs: List<ParlayLeg> = parlay.getLegsForGame(game)
            val justDisable = linkedSetOf<LineType>()
            for (leg in legs) {
                // A leg on a goal market disables all three goal-style types, and any other leg
                // disables all three result-style types. For example, a single money line leg on
                // this game disables DoubleChance, MoneyLine and Spread, leaving only goal markets
                // selectable.
                if (leg.line.isOverUnder || leg.line.isBothTeamsToScore || leg.line.isTeamTotal) {
                    justDisable.addAll(listOf(LineType.OverUnder, LineType.BothTeamsToScore, LineType.TeamTotal))
                } else {
                    justDisable.addAll(listOf(LineType.DoubleChance, LineType.MoneyLine, LineType.Spread))
                }
            }

            disabledTypes = justDisable.toList()
        }
        val available = availableLines(game)

        val empty = available.isEmpty()
        Timber.d("my inplay: ${game.inPlayLines.size}")
        if (empty) {
            onNoLinesAvailable()
            if (emptyView == null) {
                emptyView = findViewById<ViewStub>(R.id.emptyViewStub)!!.inflate() as EmptyView
            }
            emptyView?.setText("No open lines")
        } else {
            // Labels and pages are built from the same list in the same order, so toggle position
            // i always names pager page i.
            val labels: List<String> = available.map { pair ->  pair.first }
            available.forEach { pair ->
                val lines: List<Line> = pair.second
                addPickPagerView(lines)
            }
            toggle.labels = labels
        }
        emptyView?.visibility = if (empty) View.VISIBLE else View.GONE
        toggle.visibility = if (empty) View.GONE else View.VISIBLE
        pager.visibility = if (empty) View.GONE else View.VISIBLE

        // Runs after all pages are added, because `initialPage` is only known once
        // `addPickPagerView` has seen the initial line.
        pager.scrollToPosition(initialPage)
    }

    /**
     * This builds a map of what lines to show in what order on the screen.
     */
    fun availableLines(game: Game): List<Pair<String, List<Line>>> {
        val result: MutableList<Pair<String, List<Line>>> = arrayListOf()

        if (!game.isSoccer) {
            result.addAll(game.pickLines)
            return result
        }
        val scopes = arrayOf(LineScope.Full, LineScope.H1, LineScope.H2)
        if (game.hasActiveLineForType(LineType.MoneyLine) || game.hasActiveLineForType(LineType.DoubleChance)) {
            val toWinLines: MutableList<Line> = arrayListOf()
            for (scope in scopes) {
                val double = game.getLineForScope(scope, LineType.DoubleChance)
                val lines = game.getLinesForScope(scope, LineType.MoneyLine)
                var money: Line? = null
                var draw: Line? = null
                // Within a scope, the last money line with draw odds becomes the draw entry and
                // the last one without becomes the plain entry. For example, Full with a three-way
                // line and a double chance gives [draw, double].
                lines.forEach {
                    if (it.drawOdds != null) {
                        draw = it
                    } else {
                        money = it
                    }
                }
                val list = listOfNotNull(draw, double, money)
                toWinLines.addAll(list)
            }
            if (toWinLines.isNotEmpty()) {
                result.add(Pair(context.getString(R.string.towin_lbl), toWinLines))
            }
        }

        if (game.hasActiveLineForType(LineType.OverUnder) || game.hasActiveLineForType(LineType.BothTeamsToScore)) {
            val goalLines: MutableList<Line> = arrayListOf()
            for (scope in scopes) {
                var overUnder: Line? = null
                var overUnderAltLines: MutableList<Line> = arrayListOf()
                val overUnderLines = game.getLinesForScope(scope, LineType.OverUnder)
                // Alt over/unders are kept in arrival order, while only the last non-alt one is
                // kept as the main line. Each scope adds its main line, then BTTS, then its alts.
                overUnderLines.forEach {
                    if (it.isAltline) {
                        overUnderAltLines.add(it)
                    } else {
                        overUnder = it
                    }
                }
                overUnder?.let { goalLines.add(it) }

                val both = game.getLineForScope(scope, LineType.BothTeamsToScore)
                both?.let { goalLines.add(it) }

                goalLines.addAll(overUnderAltLines)
            }
            if (goalLines.isNotEmpty()) {
                result.add(Pair(context.getString(R.string.goals_lbl), goalLines))
            }
        }

        if (game.hasActiveLineForType(LineType.Spread)) {
            // Each scope adds the last non-alt spread of each kind it has, in scope order.
            val hcLines: MutableList<Line> = arrayListOf()
            for (scope in scopes) {
                var stdHandicap: Line? = null
                var drawHandicap: Line? = null
                val spreads = game.getLinesForScope(scope, LineType.Spread).filter {!it.isAltline}
                spreads.forEach {
                    if (it.drawOdds != null) {
                        drawHandicap = it
                    } else {
                        stdHandicap = it
                    }
                }
                // Within each scope, the standard handicap is placed before the draw handicap.
                hcLines.addAll(listOfNotNull(stdHandicap, drawHandicap))
            }
            if (hcLines.isNotEmpty()) {
                result.add(Pair(context.getString(R.string.handicap_lbl), hcLines))
            }
        }

        return result
    }

    /**
     * Groups whose label contains "inn" are removed, and each of their lines gets `subType` set to
     * that label. If no group survives, or the first one's list is not a MutableList, the inning
     * lines are dropped. Otherwise that list is modified in place.
     */
    private fun getLiveMLBLines(pairs: List<Pair<String, List<Line>>>): List<Pair<String, List<Line>>> {
        val newList: MutableList<Pair<String, List<Line>>> = arrayListOf()
        // Inning lines are merged into the first non-inning group
        val innings: MutableList<Line> = arrayListOf()
        for (pair in pairs) {
            if (!pair.first.contains("inn")) {
                newList.add(pair)
                continue
            }
            pair.second?.forEach {
                it.subType = pair.first
                innings.add(it)
            }
        }

        (newList.firstOrNull()?.second as? MutableList<Line>)?.addAll(innings)
        return newList
    }


    private fun addPickPagerView(lines: List<Line>) {
        // An empty group tells the listener and adds no page, so later pages shift down one index.
        if (lines.isEmpty()) {
            onNoLinesAvailable()
            return
        }
        val inflater = LayoutInflater.from(context)
        val pickPagerView = inflater.inflate(R.layout.view_pick_pager, null, false) as ViewGroup
        // Each page is sized to the full screen width so the pager scrolls exactly one group per
        // page.
        pickPagerView.layoutParams = LayoutParams(Measure.screen_width, ViewGroup.LayoutParams.WRAP_CONTENT)
        for (line in lines) {
            val pickLabel = inflater.inflateAndAdd<PickPagerLabel>(R.layout.view_pick_pager_label, pickPagerView)
            pickLabel.updateFor(line, this.game)
            val pickLayout = inflater.inflateAndAdd<PickPagerButtonLayout>(R.layout.view_pick_pager_button_layout, pickPagerView)
            val forceDisabled = disabledTypes.contains(line.type)
            pickLayout.initializeFor(line, forceDisabled, this.game, this)
            // The match is on type and scope only, so if several lines match, the last one both
            // preselects and sets `initialPage`. The child count is read before this page is
            // added, which makes it this page's index: with two pages already added, `initialPage`
            // becomes 2.
            if (line.type == (initialLine?.type)
                && line.scope == (initialLine?.scope)) {
                pickLayout.initialSelect(initialSelection, this.game)
                val itemLayout = pager.itemLayout
                initialPage = itemLayout.childCount
            }
        }
        pager.addPagerView(pickPagerView)
    }

    override fun onLineSelected(
        line: Line,
        selection: LineSelection,
        label: String ) {
        // Choosing the already selected button returns early, without forwarding to the listener.
        val tag = PickPagerButton.tagForLine(line, selection)
        selectedButtonTag?.let {
            if (tag == it) {
                // Already selected
                return
            }
            // Unselect visually
            val unselect = findViewWithTag<View>(it)
            if (unselect != null) {
                unselect.isSelected = false
            }
        }
        // Remember the selected button
        selectedButtonTag = PickPagerButton.tagForLine(line, selection)
        // Pass call through to the listener
        listener.onLineSelected(line, selection, label)

        // If either coach mark is still pending, both are completed together, and the overlay is
        // removed only when the context is an AppCompatActivity.
        if (CoachMarkMgr.show(CoachMark.ChooseLines) || CoachMarkMgr.show(CoachMark.ChooseGame)) {
            CoachMarkMgr.complete(CoachMark.ChooseGame)
            CoachMarkMgr.complete(CoachMark.ChooseLines)
            val activity = context as? AppCompatActivity
            if (activity != null) {
                InfoOverlayView.removeOverlay(activity)
            }
        }
    }

    override fun onNoLinesAvailable() {
        // Forwards directly to the listener; this is called both for an empty game and for each
        // empty group.
        listener.onNoLinesAvailable()
    }
}
