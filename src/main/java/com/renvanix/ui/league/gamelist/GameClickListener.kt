/*
 * Click listener bound to one game; each click toggles that game's details through the list
 * adapter, so a second click reverses the first.
 */
package com.renvanix.ui.league.gamelist

import android.view.View
import com.renvanix.model.Game

class GameClickListener(private val game: Game,
                        private val adapter: GameListFragment.ListAdapter,
                        private val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.toggleDetails(game)
    }

}
