/*
 * Builds a game's feed header that pages through consensus tables sideways and shows a row of user
 * icons for users with picks. onFinishInflate wires the horizontal RecyclerView, a snap helper and
 * the toggle together, and update later supplies the game and response data that the adapter reads
 * while binding. Both the tables and the icon row open the auth screen for anonymous sessions,
 * open the picks screen otherwise, and log a FeedClickConsensus event.
 */
package com.renvanix.ui.game.feed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.response.FeedListResponse
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Game
import com.renvanix.model.GameConsensus
import com.renvanix.model.Session
import com.renvanix.model.UserHandle
import com.renvanix.model.betting.LineScope
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.game.picks.GamePicksActivity
import com.renvanix.ui.global.HorizontalToggle
import com.renvanix.ui.global.UserIconView
import com.renvanix.ui.league.gamelist.GameDetailsTable
import com.renvanix.ui.league.gamelist.TableType
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.util.Measure

import timber.log.Timber

class GameFeedHeaderView: FrameLayout {

    /**
     * Set only in update; since items starts empty, the adapter binds nothing and never reads this
     * before update has run.
     */
    private lateinit var game: Game

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)

    /**
     * Resolved on first access, which happens after inflation, when the child exists.
     */
    private val toggle: HorizontalToggle by lazy { findViewById<View>(R.id.toggleView) as HorizontalToggle }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs after children are inflated, so findViewById can find the pager here.
        findViewById<RecyclerView>(R.id.pager)!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.pager)!!.adapter = PageAdapter()
        // Makes each swipe settle on exactly one table page.
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.pager))
        // The second callback logs a ConsensusSwipe event.
        toggle.setupWith(findViewById(R.id.pager)!!, {}, {
            Track.event(Event.ConsensusSwipe)
        })
    }

    /**
     * One entry per page: the table type and its consensus rows. update replaces the whole list.
     */
    private var items = emptyList<Pair<TableType, List<GameConsensus>>>()

    inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflating against the parent without attaching gives the root MarginLayoutParams,
            // which the cast below relies on.
            val view = LayoutInflater.from(context).inflate(R.layout.view_game_details_table, parent, false)
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(0,tableMargin, 0, tableMargin)
            // The holder keeps no state; everything is applied in onBindViewHolder.
            return object : RecyclerView.ViewHolder(view) {

            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Assumes the layout's root view is a GameDetailsTable.
            val gameDetailsTable = holder.itemView as GameDetailsTable
            gameDetailsTable.initialize(game, items[position].first, items[position].second)
            // Set again on every bind, replacing any listener left from an earlier position.
            gameDetailsTable.setOnClickListener {
                if (Session.isAnonymous)
                    AuthActivity.openForAnonymous(context)
                else
                    GamePicksActivity.open(game, context)
                // The event is logged after navigation in both branches; a null league is sent as
                // an empty name.
                Track.event(Event.FeedClickConsensus, mapOf(
                        Property.propertyValue to (game.league?.shortName ?: ""),
                        Property.gameState to game.gameEventState))
            }
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * A null response hides the whole header; otherwise the pager and the icon row are each shown
     * or hidden on their own.
     */
    fun update(game: Game, contents: FeedListResponse?) {
        this.game = game
        contents?.let {
            visibility = View.VISIBLE
            val consensus = it.gameConsensus
            if (consensus.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.pager)!!.visibility = View.GONE
                toggle.visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.pager)!!.visibility = View.VISIBLE
                toggle.visibility = View.VISIBLE
                // Groups rows by scope. For rows [H1, Full, H1] this gives Full with one row and
                // H1 with two, so the pages become ConsensusFull then Consensus1H. Scopes other
                // than Full, H2 and H1 get no page.
                val consensusByScope = linkedMapOf<LineScope, MutableList<GameConsensus>>()
                consensus.forEach {
                    if (!consensusByScope.containsKey(it.scope))
                        consensusByScope[it.scope] = ArrayList()
                    consensusByScope[it.scope]?.add(it)
                }
                // Pages are shown in the order full game, second half, first half
                val items = ArrayList<Pair<TableType, List<GameConsensus>>>()
                consensusByScope[LineScope.Full]?.let { items.add(Pair(TableType.ConsensusFull, it)) }
                consensusByScope[LineScope.H2]?.let { items.add(Pair(TableType.Consensus2H, it)) }
                consensusByScope[LineScope.H1]?.let { items.add(Pair(TableType.Consensus1H, it)) }
                // Each label also receives whether a second-half scope exists, false in the
                // example above.
                toggle.labels = items.map { it.first.label(game, consensusByScope.containsKey(LineScope.H2)) }
                this.items = items
                // The adapter must be told after items is swapped, or stale pages stay on screen.
                findViewById<RecyclerView>(R.id.pager)!!.adapter?.notifyDataSetChanged()
            }

            val users = it.usersWithPicks
            if (users.isNullOrEmpty()){
                Timber.d("usersWithPicks is empty")
                findViewById<LinearLayout>(R.id.iconsLayout)!!.visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.iconsLayout)!!.visibility = View.VISIBLE
                // App users are dropped and the rest are sorted by pickscoreTotal, highest first.
                // With 7 such users, 5 icons are filled and the label reads "+2" followed by the
                // more_lbl string.
                val list = users.filter { !it.isAppUser }.sortedByDescending { it.pickscoreTotal }
                (0 until maxIcons).forEach { i ->
                    iconFor(i)?.let { icon ->
                        if (i >= list.size)
                            // Slots beyond the list size are hidden, so leftovers from an earlier
                            // update do not show.
                            icon.visibility = View.GONE
                        else {
                            icon.visibility = View.VISIBLE
                            icon.hidePickscore = true
                            icon.user = list[i]
                            // Captures this update's list and index, so a double click opens that
                            // user's profile.
                            icon.setDoubleClickListener(View.OnClickListener {
                                ProfileActivity.open(icon.context, list[i])
                            })
                        }
                    }
                }
                if (list.size > maxIcons) {
                    findViewById<AppCompatTextView>(R.id.moreUsers)!!.apply {
                        text = String.format("+%d %s", list.size - maxIcons, this@GameFeedHeaderView.context.getString(R.string.more_lbl))
                        visibility = View.VISIBLE
                    }
                } else findViewById<AppCompatTextView>(R.id.moreUsers)!!.visibility = View.GONE

                // Same behavior as a table click, including the tracking event.
                findViewById<LinearLayout>(R.id.iconsLayout)!!.setOnClickListener {
                    if (Session.isAnonymous)
                        AuthActivity.openForAnonymous(context)
                    else
                        GamePicksActivity.open(game, context)
                    Track.event(Event.FeedClickConsensus, mapOf(
                            Property.propertyValue to (game.league?.shortName ?: ""),
                            Property.gameState to game.gameEventState))
                }
            }
        } ?: run {
            visibility = View.GONE
        }
    }

    /**
     * Maps slot indexes 0 to 4 to the five icon views; any other index gives null, which the
     * caller skips.
     */
    private fun iconFor(num: Int) = when (num) {
        0 -> findViewById<View>(R.id.icon1) as UserIconView
        1 -> findViewById<View>(R.id.icon2) as UserIconView
        2 -> findViewById<View>(R.id.icon3) as UserIconView
        3 -> findViewById<View>(R.id.icon4) as UserIconView
        4 -> findViewById<View>(R.id.icon5) as UserIconView
        else -> null
    }

    companion object {
        /**
         * Must match the number of slots handled in iconFor.
         */
        private const val maxIcons = 5
        /**
         * Computed once, when the companion object is first initialized.
         */
        private val tableMargin = Measure.densityInt(6)
    }
}
