/*
 * Handles a tap on the game-list banner. It opens the OnsidePlus tab from the tapped view's
 * context, then records an analytics event whose properties are a mutable copy of the current
 * games filter's property map.
 */
package com.renvanix.ui.league.gamelist

import android.view.View
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.global.TabBarItem

class OnsidePlusBannerClickListener(private val adapter: GameListFragment.ListAdapter) : View.OnClickListener {

    override fun onClick(v: View) {
        BaseTabBarActivity.openTab(TabBarItem.OnsidePlus, v.context)
        Track.event(Event.OnsidePlusGameListPerfBannerClick, adapter.fragment.model.gamesFilter.toPropertyMap.toMutableMap())
    }

}
