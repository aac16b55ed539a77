/*
 * Switches the league screen to the Stats tab through the fragment's home screen delegate; when
 * the delegate is null, the click does nothing.
 */
package com.renvanix.ui.league.gamelist

import android.view.View
import com.renvanix.ui.league.LeagueTab

class StatsTabClickListener(private val adapter: GameListFragment.ListAdapter) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.fragment.homeScreenDelegate?.changeTab(LeagueTab.Stats)
    }
}
