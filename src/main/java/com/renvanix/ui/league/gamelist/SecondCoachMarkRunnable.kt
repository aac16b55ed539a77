/*
 * Like BetTrendsCoachMarkRunnable, passes showConsensusCoachMark to Utils.runOnUiThread with an
 * extra argument of 1000.
 */
package com.renvanix.ui.league.gamelist

import com.renvanix.util.Utils

class SecondCoachMarkRunnable(private val fragment: GameListFragment) : Runnable {

    override fun run() {
        Utils.runOnUiThread(fragment.activity, Runnable {
            fragment.showConsensusCoachMark()
        }, 1000)
    }

}
