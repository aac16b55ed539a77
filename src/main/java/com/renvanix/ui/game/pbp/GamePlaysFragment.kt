package com.renvanix.ui.game.pbp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.model.Game
import com.renvanix.ui.game.GameHeaderView
import com.renvanix.ui.game.uimodel.GameHeaderUIModel
import com.renvanix.ui.global.EmptyView
import com.renvanix.util.ApiLifecycleScope
import com.renvanix.util.EventBusLifecycle

/**
 * Base for the sport-specific play-by-play tabs; build it through newInstance, since game and
 * delegate are lateinit and are never restored from arguments. The instance is retained, so they
 * survive a configuration change.
 */
abstract class GamePlaysFragment : Fragment() {
    protected var gameLeaderBoard: GameHeaderUIModel? = null
    lateinit var game: Game
    lateinit var delegate: GameHeaderView.GameHeaderDelegate
    protected var emptyView: EmptyView? = null
    protected val apiScope = ApiLifecycleScope()

    companion object {
        fun newInstance(
            game: Game,
            gameLeaderBoard: GameHeaderUIModel?,
            delegate: GameHeaderView.GameHeaderDelegate
        ): GamePlaysFragment {
            // Only baseball, football and basketball have a plays tab; any other sport throws, so
            // callers must check the sport first.
            val fragment: GamePlaysFragment = when {
                game.isBaseball -> {
                    GameBaseballPlaysFragment()
                }
                game.isFootball -> {
                    GameFootballPlaysFragment()
                }
                game.isBasketball -> {
                    GameBasketballPlaysFragment()
                }
                else -> throw RuntimeException("No fragment found for game type: ${game.sport}")
            }
            // Fields are set directly, not through a Bundle; the retained instance keeps them.
            fragment.game = game
            fragment.delegate = delegate
            fragment.gameLeaderBoard = gameLeaderBoard
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        retainInstance = true
        return inflater.inflate(R.layout.fragment_game_plays, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = null
        // Adding the same scope again is ignored; the event bus registration follows this view's
        // lifecycle, so a view created again registers once.
        lifecycle.addObserver(apiScope)
        viewLifecycleOwner.lifecycle.addObserver(EventBusLifecycle(this, Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP))

        // A missing league is logged as an empty string rather than being left out of the map.
        EventOld.log("GamePlaysTab", mapOf(
            "league" to (game.league?.shortName ?: ""),
            "gameId" to game.id.toString(),
            "gameStatus" to game.status.name
        ))
    }

    /**
     * Toggles between the list and the empty view; the list must exist under R.id.list or
     * requireView lookup throws.
     */
    fun checkEmptyState(empty: Boolean) {
        if (!empty) {
            emptyView?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.list)!!.visibility = View.VISIBLE
            return
        }

        // The stub inflates only once and is replaced in the hierarchy, so the inflated view is
        // kept and later calls reuse it instead of looking up the stub.
        if (emptyView == null) {
            emptyView = view?.findViewById<ViewStub>(R.id.emptyView)?.inflate() as? EmptyView
        }
        emptyView?.apply {
            setText("Plays currently not available")
            visibility = View.VISIBLE
        }
        requireView().findViewById<RecyclerView>(R.id.list)!!.visibility = View.GONE
    }
}
