/*
 * Expands a game row into a detail panel with a status ticker, TV listings, pick tickets, action
 * buttons, a Best Bets row and a swipeable pager of stat tables. update stores the game, narrows
 * the view model's picks to that game, and redraws everything through initialize. onFinishInflate
 * sets up the horizontal, snap-paged RecyclerView and hands it to the HorizontalToggle; both
 * callbacks given to the toggle lead to pagerSwiped. initializePager builds an ordered list of
 * TableType pages, and the toggle labels and the PageAdapter both read that same list. The view
 * must be inflated before update runs, and update must run before any page is bound, because game
 * is lateinit and the adapter and click handlers read it.
 */
package com.renvanix.ui.league.gamelist

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.analytics.analyticsParamsProperties
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.global.GameTab
import com.renvanix.model.CorrelatedPick
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.betting.LineScope
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.ui.game.GameActivity
import com.renvanix.ui.global.HorizontalToggle
import com.renvanix.ui.global.RenvanixClickableSpan
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.global.ticket.TicketView
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.picks.PickActivity
import com.renvanix.ui.player.PlayerActivity
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.Measure
import com.renvanix.util.ParlayManager
import com.renvanix.util.Util
import com.renvanix.util.Utils
import com.renvanix.viewmodel.BestBetViewModel

import timber.log.Timber

class GameListRowDetailView : LinearLayout {

    /**
     * Set only by update. Any read before that, including a page bind or a button tap, throws
     * UninitializedPropertyAccessException. Click handlers read this property when tapped, so they
     * act on the game most recently passed to update.
     */
    private lateinit var game: Game

    /**
     * Holds only the picks whose game equals the current game. updateOnsidePlus reads it to decide
     * whether the Best Bets row shows and what it says.
     */
    var picks: List<CorrelatedPick> = emptyList()

    /**
     * Holds the pages in display order. The toggle labels and the adapter's item count come from
     * this one list, so toggle position n and pager page n describe the same table.
     */
    private var items = listOf<TableType>()
    /**
     * This lookup and the three below run on first access and force non-null. A layout without the
     * id throws on that access, not at inflation.
     */
    private val toggle by lazy { findViewById<HorizontalToggle>(R.id.toggleView)!! }
    private val livePickTicket by lazy { findViewById<TicketView>(R.id.livePickTicketView)!! }
    private val pickTicket by lazy { findViewById<TicketView>(R.id.pickTicketView)!! }
    private val parlayTicket by lazy { findViewById<TicketView>(R.id.parlayTicketView)!! }

    companion object {
        private val tableSideMargins = Measure.densityInt(12)
        /**
         * Converted from density-independent units to pixels once per process. Applied above and
         * below every pager page in onCreateViewHolder.
         */
        private val tableTopMargins = Measure.densityInt(6)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle)

    /**
     * Uses the view model's game-list picks when it has any, and otherwise falls back to allPicks,
     * keeping only entries for this game. For example, with three game-list picks of which two
     * belong to this game, picks holds those two. With no game-list picks, the same filter is
     * applied to allPicks instead.
     */
    fun update(game: Game, model: BestBetViewModel) {
        this.game = game
        picks = if (model.getGameListPicks().isEmpty()) {
            model.allPicks.filter { it.game == game }
        } else {
            model.getGameListPicks().filter { it.game == game }
        }

        initialize()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout manager scrolls horizontally, and the snap helper below settles each fling on
        // a single page, so the list behaves like a pager.
        findViewById<RecyclerView>(R.id.pager)!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.pager)!!.adapter = PageAdapter()
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.pager))


        // Both callbacks go to pagerSwiped, so a swipe or a toggle change is tracked the same way.
        toggle.setupWith(findViewById(R.id.pager)!!, {
            pagerSwiped()
        }, {
            pagerSwiped()
        })
    }

    /**
     * Every swipe sends an analytics event tagged with the current league filter parameters. It
     * then marks the swipe hint done if it is still due.
     */
    private fun pagerSwiped() {
        Track.event(Event.GameDropdownSwipe, LeagueFilter.instance().analyticsParamsProperties)

        // A true result from show means the hint was still pending, so it is completed and removed
        // right away.
        if (CoachMarkMgr.show(CoachMark.SwipeStats)) {
            hideCoachMarks()
        }

    }

    /**
     * Completes the coach mark before rebinding. The rebind then finds show false for page 0 and
     * sets the hint image to gone. In the other order the hint would stay visible.
     */
    private fun hideCoachMarks() {

        CoachMarkMgr.complete(CoachMark.SwipeStats)

        with(findViewById<RecyclerView>(R.id.pager)!!) {
            adapter?.notifyDataSetChanged()
        }
    }

    // region Initialization
    private fun initialize() {
        // Buttons and the Best Bets row do not depend on the ticker. initializePager runs last,
        // after the tickets are updated.
        updateButtons()
        updateOnsidePlus()

        (game.gameDetailTicker ?: "").let {

            // A null ticker is treated as empty, so the status line and its border are hidden.
            if (it.isNotBlank()) {
                findViewById<AppCompatTextView>(R.id.statusView)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.statusBorder)!!.visibility = View.VISIBLE

                game.gameStateTickerAttributes.let { attributes ->
                    if (!attributes.isNullOrEmpty()) {

                        // Each ticker attribute whose map holds a playerId that parses to a Long
                        // becomes a clickable range that opens that player. Attributes without one
                        // leave their text plain.
                        val text = SpannableString(it)
                        attributes.forEach { attribute ->
                            attribute.attributes?.let { hash ->
                                if (hash.contains("playerId")) {
                                    // Inside this block, `it` is the parsed player id and no
                                    // longer the ticker text. The onClick below uses that id.
                                    Utils.toLong(hash["playerId"])?.let {
                                        // setSpan throws when startIndex plus length runs past the
                                        // ticker text. The catch logs this and skips only that
                                        // span. For example, startIndex 4 with length 6 covers
                                        // characters 4 to 10.
                                        try {
                                            val span = object : RenvanixClickableSpan(
                                                ContextCompat.getColor(
                                                    context,
                                                    R.color.text_dark
                                                ),
                                                true
                                            ) {
                                                override fun onClick(widget: View) {
                                                    PlayerActivity.open(
                                                        it,
                                                        game.league!!,
                                                        context
                                                    )
                                                }
                                            }
                                            text.setSpan(
                                                span,
                                                attribute.startIndex,
                                                attribute.startIndex + attribute.length,
                                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                            )
                                        } catch (e: Throwable) {
                                            Timber.e(e, "initialize, set clickable Span")
                                        }
                                    }
                                }
                            }
                        }

                        findViewById<AppCompatTextView>(R.id.statusView)!!.text = text
                        // Without LinkMovementMethod, a TextView does not deliver taps to
                        // ClickableSpan, and the player links would do nothing.
                        findViewById<AppCompatTextView>(R.id.statusView)!!.movementMethod = LinkMovementMethod.getInstance()

                    } else {
                        findViewById<AppCompatTextView>(R.id.statusView)!!.text = it
                    }
                }
            } else {
                findViewById<AppCompatTextView>(R.id.statusView)!!.visibility = View.GONE
                findViewById<View>(R.id.statusBorder)!!.visibility = View.GONE
            }
        }

        if (game.hasTvListings) {
            with(findViewById<AppCompatTextView>(R.id.tvView)!!) {
                text = game.tvListingsDisplay
                visibility = View.VISIBLE
            }
            // The border is shown when either the ticker or TV listings exist. This check comes
            // after the ticker branch so it can show the border again after a blank ticker hid it.
            findViewById<View>(R.id.statusBorder)!!.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.tvView)!!.visibility = View.GONE
        }

        if (game.hasPreGamePicks) {
            pickTicket.setPicksFrom(game, false)
            pickTicket.visibility = View.VISIBLE
        } else {
            pickTicket.visibility = View.GONE
        }

        if (game.hasPreGameParlays) {
            parlayTicket.setParlaysFrom(game, true)
            parlayTicket.visibility = View.VISIBLE
        } else {
            parlayTicket.visibility = View.GONE
        }

        if (game.hasInPlayPicks) {
            // Logs whether in-play lines exist when live picks are shown.
            Timber.d("game live: ${game.hasInPlayLines}")
            livePickTicket.updateWithLivePicks(game)
            livePickTicket.visibility = View.VISIBLE
        } else {
            livePickTicket.visibility = View.GONE
        }

        initializePager()
    }

    private fun initializePager() {
        // This local list shadows the field and replaces it only once it is complete, at the
        // assignment below.
        val items = mutableListOf<TableType>()

        // A started or finished game puts its score page first, or the fight stats page for
        // fights.
        if (game.isInProgressOrComplete) {
            if (game.isFighting) {
                items.add(TableType.FightStats)
            } else {
                items.add(TableType.Score)
            }
        }

        var isLive = false
        // Soccer outside the US and its territories gets market pages only when full-game lines
        // exist. For example, a non-World-Cup match with full lines that has not started shows
        // ToWin, Goals, Handicap and Record.
        if (Util.isNotUSorTerritories && game.isSoccer) {
            if (game.hasLineForScope(LineScope.Full)) {
                items.add(TableType.ToWin)
                items.add(TableType.Goals)
                items.add(TableType.Handicap)
            }

            // If league is null, null == false is false, so the Record page is skipped as well.
            if (game.league?.isWorldCup() == false) {
                items.add(TableType.Record)
            }
        } else if (game.isFighting) {
            if (game.hasLineForScope(LineScope.Full)) {
                items.add(TableType.LinesFull)
            }

            items.add(TableType.Profiles)
        } else {
            if (game.hasLineForScope(LineScope.Full)) {
                items.add(TableType.LinesFull)
            }

            // A second-half line takes priority. First-period lines are added only when there is
            // no second-half line, so at most one of Lines2H and Lines1P appears, and either sets
            // isLive for the labels. For example, an in-progress non-soccer game with Full, H2 and
            // H1 lines in a non-World-Cup league shows Score, LinesFull, Lines2H, Lines1H, Record
            // and Vegas.
            isLive = game.hasLineForScope(LineScope.H2)
            if (isLive) {
                items.add(TableType.Lines2H)
            }

            if (!isLive && game.hasLineForScope(LineScope.P1)) {
                items.add(TableType.Lines1P)
                isLive = true
            }

            if (game.hasLineForScope(LineScope.H1)) {
                items.add(TableType.Lines1H)
            }

            if (game.league?.isWorldCup() == false) {
                items.add(TableType.Record)
            }

            // Soccer inside the US falls into this branch, and it is the only case that skips the
            // Vegas page.
            if (!game.isSoccer) {
                items.add(TableType.Vegas)
            }
        }

        // Labels are set from the new list before it replaces the field. notifyDataSetChanged then
        // rebinds every page against the new items.
        toggle.labels = items.map { it.label(game, isLive) }
        this.items = items

        with(findViewById<RecyclerView>(R.id.pager)!!) {
            adapter?.notifyDataSetChanged()
        }
    }
    // endregion

    // region Buttons
    private fun updateButtons() {
        if (game.isPickingActive) {
            findViewById<AppCompatTextView>(R.id.buttonPick)!!.visibility = View.VISIBLE

            val pickStar = context.getString(R.string.star)
            // Priority order: an open parlay wins, then in-play lines, then the default make-pick
            // label.
            val pickText = context.getString(when {
                ParlayManager.hasParlay -> R.string.addtoparlay_btn
                game.hasInPlayLines -> R.string.inplay_btn
                else -> R.string.makepick_btn
            })

            findViewById<AppCompatTextView>(R.id.buttonPick)!!.text = "$pickStar $pickText"

            with(findViewById<AppCompatTextView>(R.id.buttonPick)!!) {
                // The handler reads the game property when tapped, so after a later update it
                // opens the newer game.
                setDoubleClickListener(View.OnClickListener {
                    Track.event(Event.StartPick, mapOf(Property.type to "match"))
                    PickActivity.open(this@GameListRowDetailView.context, game)
                })
            }
        } else {
            findViewById<AppCompatTextView>(R.id.buttonPick)!!.visibility = View.GONE
        }

        // Fights never show the odds button. For other games it is shown and its handler is reset
        // on each update.
        if (game.isFighting) {
            findViewById<AppCompatTextView>(R.id.buttonOdds)!!.visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.buttonOdds)!!.setDoubleClickListener(View.OnClickListener {
                GameActivity.open(game, GameTab.MatchUp, context)
            })
            findViewById<AppCompatTextView>(R.id.buttonOdds)!!.visibility = View.VISIBLE
        }

        // This branch never changes the feed button's visibility. Only its handler is set here.
        with(findViewById<AppCompatTextView>(R.id.buttonFeed)!!) {
            setDoubleClickListener(View.OnClickListener {
                GameActivity.open(game, GameTab.Feed, this@GameListRowDetailView.context)
            })
        }
    }
    // endregion

    private fun updateOnsidePlus() {

        // With no picks for this game, the Best Bets row is hidden. It is shown again whenever
        // the list is not empty.
        if (picks.isEmpty()) {
            findViewById<LinearLayout>(R.id.onsidePlusLayout)!!.visibility = View.GONE
            return
        }
        findViewById<LinearLayout>(R.id.onsidePlusLayout)!!.visibility = View.VISIBLE

        // The first pick's completion state chooses the display for the whole list.
        if (picks.first().isComplete) {

            findViewById<AppCompatTextView>(R.id.onsidePlusLabelLeft)!!.text = "Best Bets: "
            findViewById<AppCompatTextView>(R.id.onsidePlusLabelRight)!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL

            val lineInfo = SpannableStringBuilder()
            picks.forEach {
                // Every line is followed by " and ". dropLast(5) then strips the trailing
                // five-character separator, so lines A and B become "A and B".
                lineInfo.append(it.lineText).append(" and ")
            }

            findViewById<AppCompatTextView>(R.id.onsidePlusLabelRight)!!.text = lineInfo.dropLast(5)
            findViewById<AppCompatTextView>(R.id.onsidePlusLabelRight)!!
                .setTextColor(ContextCompat.getColor(context, R.color.grey))

            findViewById<LinearLayout>(R.id.onsidePlusLayout)!!.setDoubleClickListener(View.OnClickListener {
                BaseTabBarActivity.openTab(TabBarItem.OnsidePlus, it.context)
            })

            findViewById<AppCompatImageView>(R.id.onsidePlusChevron)!!.visibility = View.GONE
        } else {

            // Subscribers see the actual pick lines as blue text that opens the Best Bets tab.
            if (Session.user.hasBestBetsSubscription) {

                findViewById<AppCompatTextView>(R.id.onsidePlusLabelLeft)!!.text = "Best Bets: "
                findViewById<AppCompatTextView>(R.id.onsidePlusLabelRight)!!.gravity = Gravity.START or Gravity.CENTER_VERTICAL

                findViewById<AppCompatTextView>(R.id.onsidePlusLabelRight)!!.text = picks.joinToString(" and ") {
                    it.lineText
                }
                findViewById<AppCompatTextView>(R.id.onsidePlusLabelRight)!!
                    .setTextColor(ContextCompat.getColor(context, R.color.link_blue))

                findViewById<LinearLayout>(R.id.onsidePlusLayout)!!.setDoubleClickListener(View.OnClickListener {
                    BaseTabBarActivity.openTab(TabBarItem.OnsidePlus, it.context)
                })

                findViewById<AppCompatImageView>(R.id.onsidePlusChevron)!!.visibility = View.GONE
            } else {

                // Non-subscribers see a count instead of the lines. With one pick the label reads
                // "1 Best Bet Available", and with three it reads "3 Best Bets Available".
                val tryFreeTrialText = if (Session.user.bestBestFreeTrialEligible) "Try for FREE" else "Unlock Now"
                val betWord = if (picks.size == 1) "Bet" else "Bets"

                findViewById<AppCompatTextView>(R.id.onsidePlusLabelLeft)!!.text =
                    "${picks.size} Best $betWord Available"
                // Flag 0 is the legacy HTML mode. The markup only underlines the call-to-action
                // text.
                findViewById<AppCompatTextView>(R.id.onsidePlusLabelRight)!!.text =
                    HtmlCompat.fromHtml("<u>$tryFreeTrialText</u>", 0)
                findViewById<AppCompatTextView>(R.id.onsidePlusLabelRight)!!
                    .setTextColor(ContextCompat.getColor(context, R.color.link_blue))
                findViewById<AppCompatTextView>(R.id.onsidePlusLabelRight)!!.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                findViewById<AppCompatImageView>(R.id.onsidePlusChevron)!!.visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.onsidePlusLayout)!!.setDoubleClickListener(View.OnClickListener {

                    // The event reports the first pick's line type and the league short name, or
                    // an empty string when league is null.
                    Track.event(Event.OnsidePlusPickClick, mapOf(
                        Property.type to picks.first().line.type,
                        Property.type2 to (game.league?.shortName ?: ""),
                        Property.location to "Game",
                        Property.destination to "OS+"
                    ))

                    StoreActivity.open(it.context, StoreTab.Onside)
                })
            }
        }
    }

    // region Pager
    inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // region Required
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The view is inflated against the parent without attaching it, so it gets
            // RecyclerView layout params, which extend MarginLayoutParams and make the cast below
            // hold. ViewHolder is abstract, so an empty anonymous subclass is used.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_game_details_table, parent, false).apply {
                setBackgroundColor(ContextCompat.getColor(this@GameListRowDetailView.context, R.color.game_details_background))

                (layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, tableTopMargins, 0, tableTopMargins)
            }) {}
        }

        /**
         * Reads the field set by initializePager, so the page count matches the toggle labels.
         */
        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The bind casts the inflated root to GameDetailsTable, so the table layout's root must be
         * that type. The table is then filled for the game and the page's TableType.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as GameDetailsTable).initialize(game, items[position])
            // The swipe hint appears only on the first page, and only until CoachMark.SwipeStats
            // is completed. Every other bind sets it back to gone, so a reused holder does not
            // keep it.
            if (position == 0 && CoachMarkMgr.show(CoachMark.SwipeStats)) {
                (holder.itemView as GameDetailsTable).findViewById<AppCompatImageView>(R.id.swipeCoachMarks)!!.visibility = View.VISIBLE
            } else {
                (holder.itemView as GameDetailsTable).findViewById<AppCompatImageView>(R.id.swipeCoachMarks)!!.visibility = View.GONE
            }
        }
        // endregion
    }
    // endregion
}
