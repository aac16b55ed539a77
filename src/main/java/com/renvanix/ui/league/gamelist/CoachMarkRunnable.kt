/*
 * Toggles the given game's details in the fragment's adapter at once. It then passes
 * show2ndCoachMark to Utils.runOnUiThread with an extra argument of 1000.
 */
package com.renvanix.ui.league.gamelist

import com.renvanix.model.Game
import com.renvanix.util.Utils

class CoachMarkRunnable(private val game: Game,
                        private val fragment: GameListFragment) : Runnable {

    override fun run() {
        fragment.adapter.toggleDetails(game)
        Utils.runOnUiThread(fragment.activity, Runnable {
            fragment.show2ndCoachMark()
        }, 1000)
    }

}
