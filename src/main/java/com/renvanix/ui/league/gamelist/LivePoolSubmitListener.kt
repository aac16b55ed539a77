/*
 * When a live pool is submitted, reloads the owning fragment's game list through the adapter's
 * fragment reference.
 */
package com.renvanix.ui.league.gamelist

import com.renvanix.ui.livepool.LivePoolFragment

class LivePoolSubmitListener(private val adapter: GameListFragment.ListAdapter) : LivePoolFragment.LivePoolListener {

    override fun onSubmitPool() {
        adapter.fragment.updateList()
    }

}
