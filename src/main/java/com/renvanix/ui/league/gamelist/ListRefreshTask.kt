/*
 * Timer task that checks, on the timer's thread, whether the fragment is visible and has games in
 * progress. If so, it posts a full updateList(true) to the UI thread, which is skipped when
 * ConnectionMgr reports the device is offline.
 */
package com.renvanix.ui.league.gamelist

import com.renvanix.util.ConnectionMgr
import com.renvanix.util.Utils
import java.util.TimerTask

class ListRefreshTask(private val fragment: GameListFragment) : TimerTask() {

    override fun run() {
        if (fragment.fragmentVisible && fragment.hasGamesInProgress()) {
            Utils.runOnUiThread(fragment.activity, Runnable {
                if (ConnectionMgr.isOnlineIfNotNotify()) {
                    fragment.updateList(true)
                }
            })
        }
    }

}
