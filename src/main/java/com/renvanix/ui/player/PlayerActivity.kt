/*
 * Shows one player's stats in tabbed web pages, opened by the open methods with a player id passed
 * as an intent extra. onCreate reads the id and starts fetchPlayer, which requests the player in
 * apiScope and then switches to the main dispatcher. On success it stores the player and calls
 * updateViews, which fills the toolbar and header, picks the tab list from the team's league and
 * attaches a pager whose adapter builds one PlayerWebFragment per tab. The player and tabs fields
 * are shared state that updateViews must set before the adapter reads them.
 */
package com.renvanix.ui.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.global.PlayerTab
import com.renvanix.model.League
import com.renvanix.model.Player
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.util.Snack
import kotlinx.android.synthetic.main.activity_player.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerActivity : BaseToolbarActivity() {


    companion object {
        private const val PLAYER_ID = "player_id"
        private const val LEAGUE_ID = "league_id"

        /**
         * Starts nothing when league is null; otherwise delegates to the overload with the
         * league's id.
         */
        @JvmStatic
        fun open(playerId: Long, league: League?, context: Context) {
            league?.let {
                open(playerId, it.id, context)
            }
        }

        @JvmStatic
        fun open(playerId: Long, leagueId: Int, context: Context) {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra(PLAYER_ID, playerId)
            intent.putExtra(LEAGUE_ID, leagueId)

            context.startActivity(intent)
        }
    }

    override val contentResource: Int = R.layout.activity_player
    private var playerId: Long = 0

    private lateinit var player: Player
    private var tabs = listOf<PlayerTab>()
    private lateinit var tab: PlayerTab

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra yields 0, and that value is still used for the request.
        playerId = intent.getLongExtra(PLAYER_ID, 0)

        fetchPlayer()
    }

    private fun fetchPlayer() {
        // The request runs in apiScope, and its result is applied only inside
        // withContext(ApiScope.main), because the views and the lateinit player are touched there.
        apiScope.launch {
            val response = ApiClient.player(playerId).body()

            withContext(ApiScope.main) {
                if (response != null && response.player != null) {
                    player = response.player
                    // A team in the response replaces the player's own team, so the header and the
                    // league check below use it.
                    response.team?.let {
                        player.team = it
                    }
                    updateViews()
                }
                else {
                    // Both a null body and a body without a player end here, and the views stay
                    // unfilled.
                    Snack.showError("There was an issue getting this player's stats.")
                }
            }
        }
    }

    /**
     * Must run only after player is assigned, or the lateinit read throws; tabs are set before the
     * adapter is created because the adapter reads them for its count, titles and fragments.
     */
    fun updateViews() {
        val toolbar = toolbar
        toolbar.title = player.name

        // A soccer league gives Club, International, Career; any other league, or a null league,
        // gives Stats, Career, Splits.
        tabs = if (player.team.league?.isSoccer() == true) {
            listOf(PlayerTab.Club, PlayerTab.International, PlayerTab.Career)
        }
        else {
            listOf(PlayerTab.Stats, PlayerTab.Career, PlayerTab.Splits)
        }

        tab = tabs[0]

        val headerView = findViewById<PlayerHeaderView>(R.id.headerView)!!
        headerView.update(player, player.team)

        viewPager.adapter = PagerAdapter()
        // With three tabs, a limit of 4 keeps every page alive while swiping.
        viewPager.offscreenPageLimit = 4
        tabLayout.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {

            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

            }

            // The bound check keeps tab from indexing past the current tabs list.
            override fun onPageSelected(position: Int) {
                if (position < tabs.size) {
                    tab = tabs[position]
                }
            }
        })
    }

    override fun logViewEvent() {
        EventOld.log("PlayerStats")
    }

    /**
     * Reads the activity's live tabs and player fields, so the count and titles follow whatever
     * updateViews last set.
     */
    inner class PagerAdapter : RenvanixPagerAdapter(this@PlayerActivity.supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return PlayerWebFragment.newInstance(player, tabs[position])
        }

        override fun getPageTitle(position: Int): String {
            return getString(tabs[position].label)
        }

        override fun getCount(): Int {
            return tabs.size
        }
    }
}
