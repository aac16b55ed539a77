/*
 * Shows a baseball game's play-by-play as a list with sticky section headers. Plays are fetched on
 * resume, every 20 seconds while the game is in progress, and on pull-to-refresh. fetchPlays loads
 * the data on apiScope and then, on the main dispatcher, passes it to updatePlays. updatePlays
 * flattens the sections into Item wrappers and replaces items, which both the adapter and the
 * sticky layout manager read. Game events replace game and redraw only the header row at position
 * 0.
 */
package com.renvanix.ui.game.pbp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.events.GameEvent
import com.renvanix.model.PBPBaseball
import com.renvanix.model.PBPBaseballSection
import com.renvanix.ui.game.GameHeaderView
import com.renvanix.ui.global.RefreshLayout
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.ConnectionMgr

import java.util.Timer

import kotlin.concurrent.timer

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameBaseballPlaysFragment: GamePlaysFragment() {
    /**
     * View type codes: getItemViewType maps each Item subclass to one of them, and
     * onCreateViewHolder maps each one to a layout.
     */
    companion object {
        private const val SECTION = 0
        private const val PLAY = 1
        private const val NOTE = 2
        private const val PITCH = 3
        private const val HEADER = 4
    }

    /**
     * Marker type, so a single list can hold headers, sections, plays, notes and pitches.
     */
    interface Item

    /// header with game details
    inner class Header: Item

    /// sticky header for a section
    inner class Section(val section: PBPBaseballSection): Item, StickyHeader

    /// individual play or atBat
    inner class Play(val atBat: PBPBaseballSection.AtBat?, val play: PBPBaseballSection.Play?): Item {
        /**
         * The secondary constructors each set exactly one of atBat or play and leave the other
         * null.
         */
        constructor(atBat: PBPBaseballSection.AtBat): this(atBat, null)
        constructor(play: PBPBaseballSection.Play): this(null, play)
    }

    /// any note about a play or a player
    inner class Note(val play: PBPBaseballSection.Play?, val player: PBPBaseball.Player?): Item {
        constructor(player: PBPBaseball.Player): this(null, player)
        constructor(play: PBPBaseballSection.Play): this(play, null)
    }

    /// pitch
    inner class Pitch(val play: PBPBaseballSection.Play):  Item

    /**
     * Assigned in onViewCreated; onGameEvent reads it, so it must be set before any event arrives.
     */
    lateinit var layoutManager: LinearLayoutManager
    private var schedule: Timer? = null

    inner class ListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val id = when (viewType) {
                SECTION -> R.layout.view_pbp_baseball_header
                PLAY -> R.layout.view_pbp_baseball_play
                NOTE -> R.layout.view_pbp_baseball_note
                PITCH -> R.layout.view_pbp_baseball_pitch
                HEADER -> R.layout.view_game_header
                else -> R.layout.view_pbp_baseball_play
            }
            // The holder is an empty anonymous subclass, and binding works by casting itemView to
            // its concrete view class.
            return object: RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(id, parent, false)) {}
        }

        /**
         * Each safe cast matches only one view class, so only one line binds. The unchecked item
         * cast relies on getItemViewType having chosen the layout that matches the item's kind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? PBPBaseballHeaderView)?.setData((items[position] as Section).section)
            (holder.itemView as? PBPBaseballNoteView)?.setData((items[position] as Note))
            (holder.itemView as? PBPBaseballPitchView)?.setPitchPlay((items[position] as Pitch).play)
            (holder.itemView as? PBPBaseballPlayView)?.setData((items[position] as Play), game)
            (holder.itemView as? GameHeaderView)?.updateGame(game, delegate, gameLeaderBoard)
        }

        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is Header -> HEADER
                is Section -> SECTION
                is Play -> PLAY
                is Note -> NOTE
                is Pitch -> PITCH
                else -> PLAY
            }
        }

        override fun getItemCount(): Int = items.size

    }

    /**
     * updatePlays replaces this list as a whole rather than mutating it, and the adapter reads
     * whichever list is current.
     */
    var items: MutableList<Item> = mutableListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            // Returns the current reference on each call, so the sticky headers follow items after
            // it is replaced.
            override fun getAdapterData(): MutableList<*>? {
                return items
            }
        })

        val list = view.findViewById<RecyclerView>(R.id.list)!!
        list.layoutManager = layoutManager
        list.adapter = ListAdapter()
        list.addItemDecoration(BottomBorderDecoration())
        view.findViewById<RefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener { fetchPlays() }
    }

    override fun onResume() {
        super.onResume()
        // The timer thread runs its first check 20 s after resume, because fetchPlays below
        // already covers the immediate load.
        schedule = timer("baseball_plays", false, period = 20000, initialDelay = 20000) {
            if (game.isInProgress && ConnectionMgr.isOnlineIfNotNotify())
                fetchPlays()
        }
        fetchPlays()
    }

    override fun onPause() {
        // Stops the periodic fetches while paused; onResume creates a new timer each time.
        schedule?.cancel()
        super.onPause()
    }

    private fun fetchPlays() {
        apiScope.launch {
            val response = ApiClient.baseballPbp(game.id, 100)
            withContext(ApiScope.main) {
                // The refresh spinner is cleared even when the response has no body.
                view!!.findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
                response.body()?.gamePbp?.let { updatePlays(it) }
            }
        }
    }

    /**
     * For each non-null section, builds the Section header, then that section's plays, then its
     * notes, and finally puts Header at the front.
     */
    fun updatePlays(pbp: PBPBaseball) {
        val allPlays = mutableListOf<Item>()

        pbp.sections.forEach { section ->
            section?.let {
                allPlays.add(Section(section))
                val plays = mutableListOf<Item>()
                val notes = mutableListOf<Item>()
                it.atBats?.forEach { atBat ->
                    atBat.section = section
                    // A finished at-bat goes to the front, so later at-bats appear above earlier
                    // ones. Its individual pitches and plays are then skipped at the isAtBatOver
                    // check below.
                    if (atBat.isAtBatOver)
                        plays.add(0, Play(atBat))

                    atBat.plays?.forEach { play ->
                        if (play == null) return@forEach
                        if (play.type == "substitution") {
                            // Substitutions are prepended, so the newest appears first among the
                            // notes.
                            notes.add(0, Note(play))
                        } else if (play.type == "steal" || play.type == "addl") {
                            // Steals and addl plays go just behind the front item. For example,
                            // [AtBat2] plus a steal gives [AtBat2, steal], and a finished AtBat3
                            // then gives [AtBat3, AtBat2, steal].
                            val index = if (plays.isNotEmpty()) 1 else 0
                            plays.add(index, Play(play))
                        } else {
                            // Plays of an unfinished at-bat are appended in their original order,
                            // with pitch plays wrapped as Pitch.
                            if (!atBat.isAtBatOver) {
                                if (play.type == "pitch")
                                    plays.add(Pitch(play))
                                else
                                    plays.add(Play(play))
                            }
                        }
                    }
                }

                // The pitcher note comes after all substitution notes of the section.
                section.pitcher?.let { notes.add(Note(it)) }

                allPlays.addAll(plays)
                allPlays.addAll(notes)
            }
        }

        // Header sits at position 0, which is the position onGameEvent looks up to refresh it.
        allPlays.add(0, Header())
        items = allPlays
        view!!.findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
        checkEmptyState(allPlays.isEmpty())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameEvent(event: GameEvent) {
        // Ignores events for other games; only the header view is updated, not the plays.
        if (game.id == event.game.id) {
            game = event.game
            (layoutManager.findViewByPosition(0) as? GameHeaderView)?.updateGame(game, delegate, gameLeaderBoard)
        }
    }
}
