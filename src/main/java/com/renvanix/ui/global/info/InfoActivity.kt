/*
 * Shows a five-page tabbed info screen inside a toolbar activity. Callers start it through open,
 * which stores the chosen InfoTab's name as an intent extra; onCreate builds the pager, links the
 * tab strip to it and turns that name into a starting page index. The page order in PagerAdapter's
 * getItem and getPageTitle has to match the indices chosen in onCreate.
 */
package com.renvanix.ui.global.info

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.RenvanixPagerAdapter

import kotlinx.android.synthetic.main.activity_info.*

class InfoActivity : BaseToolbarActivity(){
    override val contentResource = R.layout.activity_info

    companion object {
        private const val INTENT_TAB = "tab"

        /**
         * Passing no tab opens the first page, because ConsensusDetails is not listed in
         * onCreate's when and falls through to index 0.
         */
        fun open(context: Context, tab: InfoTab = InfoTab.ConsensusDetails) {
            val intent = Intent(context, InfoActivity::class.java)
            intent.putExtra(INTENT_TAB, tab.name)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.title = "Info"
        toolbar.useLightTheme()
        toolbar.showCancelIcon(this) { onBackPressed() }

        viewPager.adapter = PagerAdapter()
        // Keeps up to two pages on each side of the current one built rather than destroyed while
        // swiping.
        viewPager.offscreenPageLimit = 2
        tabLayout.setupWithViewPager(viewPager)

        // Maps the tab name back to a pager index; a missing extra or any name not listed here
        // lands on page 0.
        when(intent.getStringExtra(INTENT_TAB)) {
            InfoTab.CorrelatedPicks.name -> viewPager.currentItem = 1
            InfoTab.BetTrends.name -> viewPager.currentItem = 2
            InfoTab.Bankroll.name -> viewPager.currentItem = 3
            InfoTab.LivePool.name -> viewPager.currentItem = 4
            else -> viewPager.currentItem = 0
        }

        Track.event(Event.OnsidePlusInfoClick)
    }

    inner class PagerAdapter : RenvanixPagerAdapter(supportFragmentManager) {
        override fun getCount(): Int {
            return 5
        }

        override fun getItem(position: Int): Fragment = when (position) {
            0 -> InfoConsensusDetailFragment()
            1 -> InfoOnsidePlusFragment()
            2 -> InfoBestTrendsFragment()
            3 -> InfoBankrollFragment()
            else -> InfoLivePoolFragment()
        }

        override fun getPageTitle(position: Int) = when (position) {
            0 -> "Consensus Detail"
            1 -> "Best Bets"
            2 -> "Bet Trends"
            3 -> "Bankroll"
            else -> "Live Pools"
        }
    }
}
