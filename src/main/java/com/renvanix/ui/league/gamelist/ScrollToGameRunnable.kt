/*
 * Scrolls the game list to one game and then asks that game's row to animate its score.
 */
package com.renvanix.ui.league.gamelist

import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.util.Utils

class ScrollToGameRunnable(private val game: Game,
                           private val adapter: GameListFragment.ListAdapter) : Runnable {

    override fun run() {
        // Linear search for the first list item that is a Game with a matching id; the safe cast
        // skips items that are not Games. If nothing matches, pos stays 0 and the list scrolls to
        // the top.
        var pos = 0
        for (i in 0 until adapter.fragment.allItems.size) {
            val gameId    = game.id
            val listGame  = adapter.fragment.allItems[i] as? Game
            if (gameId == listGame?.id) {
                pos = i
                break
            }
        }

        adapter.fragment.requireView().findViewById<RecyclerView>(R.id.list)!!.smoothScrollToPosition(pos)

        // The row is looked up inside a posted runnable, not right away. A row that is not yet
        // laid out, or is not a GameListRowView, simply gets no animation.
        Utils.runOnUiThread(adapter.fragment.activity, Runnable {
            val v = adapter.fragment.layoutManager.findViewByPosition(pos)
            (v as? GameListRowView)?.animateScore()
        }, 500)

        // Cleared right away, before the posted animation has run.
        adapter.fragment.gameToAnimate = null
    }

}
