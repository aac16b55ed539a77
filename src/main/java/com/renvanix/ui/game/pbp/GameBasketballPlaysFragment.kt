/*
 * Shows a basketball game's play-by-play as one scrolling list: a game header row, then each
 * period's label row followed by that period's plays. fetchPlays loads the data on apiScope, then
 * switches to the main context, where updatePlays rebuilds the flat items list and the adapter is
 * redrawn. While the fragment is resumed, a timer refetches every 20 seconds, but only when the
 * game is in progress and a connection is available. Period rows are sticky headers, so the
 * current period label stays pinned while its plays scroll.
 */
package com.renvanix.ui.game.pbp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.events.GameEvent
import com.renvanix.extensions.ordinalAppended
import com.renvanix.model.PBPBasketball
import com.renvanix.ui.game.GameHeaderView
import com.renvanix.ui.global.RefreshLayout
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.ConnectionMgr
import java.util.Timer
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameBasketballPlaysFragment : GamePlaysFragment() {

    interface Item
    inner class Header : Item
    inner class Period(val period: PBPBasketball.Period) : Item, StickyHeader
    inner class Play(val play: PBPBasketball.Event) : Item

    lateinit var layoutManager: LinearLayoutManager
    /**
     * Always replaced as a whole, never mutated. Order: Header first, then each Period followed by
     * its Plays.
     */
    private var items: List<Item> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The handler reads the field on every call, so it sees each new list that updatePlays
        // assigns.
        layoutManager = StickyLayoutManager(context, object: StickyHeaderHandler {
            override fun getAdapterData(): List<*> {
                return items
            }
        })

        requireView().findViewById<RecyclerView>(R.id.list)!!.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.list)!!.adapter = ListAdapter()
        requireView().findViewById<RecyclerView>(R.id.list)!!.addItemDecoration(BottomBorderDecoration())

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            fetchPlays()
        }
    }

    private var schedule: Timer? = null

    override fun onResume() {
        super.onResume()

        // Cancelling first keeps repeated resumes from leaving more than one timer running.
        schedule?.cancel()
        // The first tick comes after 20 seconds, so the direct fetchPlays call below does the
        // initial load. The block runs on the timer's thread and only launches a coroutine.
        schedule = kotlin.concurrent.timer(name = "baseball_plays", initialDelay = 20000, period = 20000) {
            if (game.isInProgress && ConnectionMgr.isOnlineIfNotNotify()) {
                fetchPlays()
            }
        }

        fetchPlays()
    }

    /**
     *  on Pause, cancel schedule so we aren't hitting the API after we leave the view
     */
    override fun onPause() {
        schedule?.cancel()
        super.onPause()
    }

    private fun fetchPlays() {
        apiScope.launch {

            val result = ApiClient.basketballPbp(game.id, 100)

            withContext(ApiScope.main) {

                // The spinner is cleared even when the response has no usable body, so a failed
                // pull-to-refresh still stops.
                requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = false

                // A null body or gamePbp leaves the current list on screen.
                result.body()?.gamePbp?.let { pbp ->
                    updatePlays(pbp)
                }

            }
        }
    }

    fun updatePlays(pbp: PBPBasketball) {

        // For example, two periods with 3 and 2 events give 1 + 2 + 5 = 8 items. Null periods give
        // only the Header.
        items = mutableListOf<Item>(Header()).also { result ->
            pbp.periods?.forEach { period ->

                result.add(Period(period))

                period.events?.forEach { event ->
                    result.add(Play(event))
                }
            }
        }

        // The list is rebuilt wholesale, so every row is rebound.
        requireView().findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameEvent(event: GameEvent) {
        // Events for other games are ignored. The header is always item 0, but it is refreshed
        // here only while it is laid out; otherwise the next bind shows the new game.
        if (game.id == event.game.id) {
            this.game = event.game
            (layoutManager.findViewByPosition(0) as? GameHeaderView)?.updateGame(game, delegate, gameLeaderBoard)
        }
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = when (viewType) {
                HEADER -> R.layout.view_game_header
                PERIOD -> R.layout.view_period_basketball
                else -> R.layout.view_pbp_basketball
            }

            // The holder is generic, and onBindViewHolder picks its work from the inflated root
            // view's class.
            return object: RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? PBPBasketballView)?.run {
                // The cast relies on the view type for this position having been PLAY.
                val play = (items[position] as Play).play

                setEvent( play, game)
            }

            (holder.itemView as? GameHeaderView)?.updateGame(game, delegate, gameLeaderBoard)

            (holder.itemView as? TextView)?.run {
                val period = (items[position] as Period).period

                text = when {
                    // Periods 1 to 4 are labeled as quarters. From period 5 on, the number less four
                    // is labeled as an overtime, so period 5 reads as the 1st overtime.
                    period.number < 5 -> "${period.number.ordinalAppended} Quarter"
                    else -> "${(period.number - 4).ordinalAppended} Overtime"
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Any item that is neither Header nor Period is treated as a play.
            return when (items[position]) {
                is Header -> HEADER
                is Period -> PERIOD
                else -> PLAY
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    companion object {
        private const val HEADER = 0
        private const val PERIOD = 1
        private const val PLAY = 2
    }
}
