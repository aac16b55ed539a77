/*
 * Lists a game's picks grouped by user, with pull-to-refresh. onViewCreated sets up the list and
 * refresh layout, then calls update. update requests the game's picks filtered by the type's
 * filter string and passes the response's picks to paresPicks on ApiScope.main. paresPicks sorts
 * the picks by time, groups them by user id, orders the groups by the first pick's user
 * pickscoreTotal for TopPickers or BottomPickers, and replaces items, which ListAdapter reads.
 * newInstance must set type and game before the view is created, because update reads both
 * lateinit fields.
 */
package com.renvanix.ui.game.picks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.PicksAndParlaysRequest
import com.renvanix.model.FeedItem
import com.renvanix.model.Game
import com.renvanix.model.Pick
import com.renvanix.model.Session
import com.renvanix.ui.feeds.FeedItemTicketView
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.RefreshLayout
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.ApiLifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GamePicksFragment : Fragment() {

    /**
     * Added as a lifecycle observer in onViewCreated, and update launches its request in it.
     */
    private val apiScope = ApiLifecycleScope()

    /**
     * Inflated lazily from the ViewStub on the first empty state. It is reset on each new view
     * because the retained instance would otherwise keep the old view's inflated instance.
     */
    private var emptyView: EmptyView? = null
    private lateinit var type: GamePicksType
    private lateinit var game: Game
    /**
     * Holds one FeedItem per user, and ListAdapter reads it directly. It is replaced as a whole on
     * each parse, never changed in place.
     */
    var items = listOf<FeedItem>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // type and game are set only by newInstance, so the instance survives a configuration
        // change.
        retainInstance = true
        return inflater.inflate(R.layout.fragment_game_picks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = null
        lifecycle.addObserver(apiScope)
        requireView().findViewById<RecyclerView>(R.id.list)!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list)!!.adapter = ListAdapter()
        requireView().findViewById<RecyclerView>(R.id.list)!!.addItemDecoration(BottomBorderDecoration())
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout)!!.also {
            it.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    update()
                }
            })
        }
        // Loads once when the view is created; after that, loads happen only through
        // pull-to-refresh.
        update()
    }

    fun update() {
        apiScope.launch {
            val req = PicksAndParlaysRequest(Session.userId)
                .withGameId(game.id)
                .withFilter(type.filter)
                .withPageSize(null) as PicksAndParlaysRequest
            // A missing body makes res null, so paresPicks gets null and the current items stay as
            // they are.
            val res = ApiClient.picksAndParlays(req).body()
            withContext(ApiScope.main) {
                // Stops the spinner whether or not the response had picks.
                requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.also {
                    it.setRefreshing(false)
                }
                paresPicks(res?.picks)
            }
        }
    }

    internal fun paresPicks(p: List<Pick>?) {

        // A null list only re-checks the empty state against the items already shown.
        if (p == null)
            checkEmptyState()

        if (p == null) return

        val picksMut = p.toMutableList()

        // order picks by time
        if (picksMut.size > 1) {
            // sortBy is stable, and grouping keeps this order, so each user's list stays in time
            // order.
            picksMut.sortBy(Pick::time)
        }

        // group by user
        val map: HashMap<Any, MutableList<Pick>> = HashMap()
        // For example, picks A(u1, t3), B(u2, t1) and C(u1, t2) sort to B, C, A and group as u1 →
        // [C, A] and u2 → [B].
        picksMut.forEach {
            val userId = it.user.id
            if (!map.containsKey(userId)) {
                map[userId] = mutableListOf()
            }
            map[userId]?.add(it)
        }

        // expand map back into mutable list
        val userPicks = map.values.toMutableList()
        // Every group has at least one pick, so it[0] exists. For MyPickers the group order
        // follows HashMap iteration, which is not defined.
        if (type == GamePicksType.TopPickers) {
            if (userPicks.size > 1) {
                userPicks.sortByDescending { it[0].user.pickscoreTotal }
            }
        } else if (type == GamePicksType.BottomPickers) {
            if (userPicks.size > 1) {
                userPicks.sortBy { it[0].user.pickscoreTotal }
            }
        }

        // convert user picks into feed item
        items = userPicks.map { FeedItem(it, game, it[0].user) }

        // The whole list is replaced, so the adapter is told that all of its data changed.
        requireView().findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        checkEmptyState()
    }

    private fun checkEmptyState() {
        if (items.isNotEmpty()) {
            emptyView?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.list)?.visibility = View.VISIBLE
        } else {
            if (emptyView == null) {
                // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the
                // result is cached here.
                emptyView = view?.findViewById<ViewStub>(R.id.empty_view_stub)?.inflate() as? EmptyView
            }
            emptyView?.setText(R.string.empty_consensusmyfollows_lbl)
            emptyView?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
        }
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.view_feed_pick, parent, false)
            return object : RecyclerView.ViewHolder(v) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val feedItem = items[position]
            // The root of view_feed_pick must be a FeedItemTicketView, or this cast throws.
            val ticketHolder = holder.itemView as FeedItemTicketView
            ticketHolder.update(feedItem)
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    companion object {

        @Suppress("unused")
        private const val TAG = "GamePicksFragment"

        /**
         * Sets the fields directly rather than through an arguments bundle, so they survive only
         * because of retainInstance.
         */
        fun newInstance(type: GamePicksType, game: Game): GamePicksFragment {
            val fragment = GamePicksFragment()
            fragment.type = type
            fragment.game = game
            return fragment
        }
    }

}
