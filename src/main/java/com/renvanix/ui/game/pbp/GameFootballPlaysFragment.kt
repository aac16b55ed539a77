/*
 * Shows a football game's play-by-play as one list: a game header at the top, then each drive as a
 * sticky header followed by its plays, newest first. Plays are fetched on resume, on
 * pull-to-refresh, and every 20 seconds while the game is in progress and the device is online.
 * The timer is cancelled on pause. Each fetch rebuilds the shared items list, which both the
 * adapter and the sticky layout manager read, and then tells the adapter to redraw. Game events
 * for the same game refresh the header view in place.
 */
package com.renvanix.ui.game.pbp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.events.GameEvent
import com.renvanix.model.PBPFootball
import com.renvanix.model.PBPFootballDrive
import com.renvanix.model.PBPFootballPlay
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

class GameFootballPlaysFragment : GamePlaysFragment() {

	private var timer: Timer? = null
	lateinit var layoutManager: LinearLayoutManager
	private lateinit var smoothScroller: LinearSmoothScroller

	/**
	 * Replaced as a whole list on each update rather than changed in place, so the adapter and the
	 * sticky handler see the same snapshot.
	 */
	var items : List<Item> = emptyList()

	interface Item

	inner class Play(val play: PBPFootballPlay) : Item

	/**
	 * Implementing StickyHeader lets StickyLayoutManager pin the current drive row while its plays
	 * scroll beneath it.
	 */
	inner class Drive(val drive: PBPFootballDrive) : Item, StickyHeader

	inner class Header : Item

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The handler reads the field on each call, so header detection follows every rebuilt
		// list.
		layoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
			override fun getAdapterData(): List<Item> {
				return items
			}
		})

		requireView().findViewById<RecyclerView>(R.id.list)!!.run {
			layoutManager = this@GameFootballPlaysFragment.layoutManager
			addItemDecoration(BottomBorderDecoration())
			adapter = ListAdapter()
		}

		smoothScroller = SmoothScroller()

		requireView().findViewById<RefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
			fetchPlays()
		}
	}

	override fun onResume() {
		super.onResume()

		// Any previous timer is cancelled before a new one is created, so repeated resumes don't
		// stack up polling timers.
		timer?.cancel()
		// The first tick comes after 20 s and then every 20 s on a background thread, so
		// fetchPlays is also called directly below to fill the list at once.
		timer = timer("baseball_plays", false, 20 * 1000, 20 * 1000) {
			if (game.isInProgress && ConnectionMgr.isOnlineIfNotNotify()) {
				fetchPlays()
			}
		}
		fetchPlays()
	}

	override fun onPause() {
		timer?.cancel()
		super.onPause()
	}

	private fun fetchPlays() = apiScope.launch {
		val response = ApiClient.footballPbp(game.id, 100, 2)
		withContext(ApiScope.main) {
			requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.run {
				isRefreshing = false
			}
			// The refresh spinner is stopped even when the body is null; in that case the list is
			// left unchanged.
			val plays = response.body()?.gamePbp ?: return@withContext
			updatePlays(plays)
		}
	}

	/**
	 * Drives [A(a1, a2), B(b1)] become [Header, Drive B, b1, Drive A, a2, a1], and plays flagged
	 * ignore are dropped.
	 */
	internal fun updatePlays(plays: PBPFootball) {
		val items = mutableListOf<Item>()
		for (drive in plays.drives.reversed()) {
			items.add(Drive(drive))
			items.addAll(drive.plays.reversed().filter { !it.ignore }.map { Play(it) })
		}
		items.add(0, Header())
		this.items = items

		requireView().findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()

		checkEmptyState(items.isEmpty())
	}

	/**
	 * Sets the target and hands it to the layout manager, so the row at that position glides to
	 * the top.
	 */
	private fun scrollIntoView(position: Int) {
		smoothScroller.targetPosition = position
		layoutManager.startSmoothScroll(smoothScroller)
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onGameEvent(event: GameEvent) {
		// Events for other games are ignored.
		if (game.id != event.game.id) {
			return
		}
		// Position 0 holds the header. findViewByPosition gives null when that row isn't laid out,
		// and then the next bind picks up the new game.
		game = event.game
		(layoutManager.findViewByPosition(0) as? GameHeaderView)?.updateGame(game, delegate, gameLeaderBoard)
	}

	inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		/**
		 * Only the cast matching the holder's inflated view succeeds, and that view type came from
		 * the same items list, so the item casts line up.
		 */
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			(holder.itemView as? PBPFootballDriveView)?.setDrive((items[position] as Drive).drive, game)
			(holder.itemView as? PBPFootballPlayView)?.setPlay((items[position] as Play).play, game)
			(holder.itemView as? GameHeaderView)?.updateGame(game, delegate, gameLeaderBoard)
		}

		/**
		 * Any item that is neither a Play nor a Header is treated as a drive row.
		 */
		override fun getItemViewType(position: Int): Int {
			return when (items[position]) {
				is Play -> PLAY
				is Header -> HEADER
				else -> DRIVE
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			val res = when (viewType) {
				PLAY -> R.layout.view_pbp_football_play
				HEADER -> R.layout.view_game_header
				else -> R.layout.view_pbp_football_drive
			}
			return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(res, parent, false)) {
				private val res = res
				private val parentGroup = parent
			}
		}

		override fun getItemCount(): Int {
			return items.size
		}

	}

	inner class SmoothScroller : LinearSmoothScroller(activity) {
		override fun getVerticalSnapPreference(): Int {
			// Snapping to the start aligns the target row with the top edge of the list.
			return SNAP_TO_START
		}
	}

	companion object {
		private const val DRIVE = 1
		private const val PLAY = 0
		private const val HEADER = 2
	}

}
