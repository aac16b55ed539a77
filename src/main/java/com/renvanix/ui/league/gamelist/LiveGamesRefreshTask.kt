/*
 * Timer task gated like ListRefreshTask: the fragment must be visible with games in progress, and
 * the connection check runs on the UI thread. Instead of reloading the list, it asks the
 * fragment's model to refresh live games across all current list items.
 */
package com.renvanix.ui.league.gamelist

import com.renvanix.util.ConnectionMgr
import com.renvanix.util.Utils
import java.util.TimerTask

class LiveGamesRefreshTask(private val fragment: GameListFragment) : TimerTask() {

    override fun run() {
        if (fragment.fragmentVisible && fragment.hasGamesInProgress()) {
            Utils.runOnUiThread(fragment.activity, Runnable {
                if (ConnectionMgr.isOnlineIfNotNotify()) {
                    fragment.model.refreshLiveGames(fragment.allItems)
                }
            })
        }
    }

}
