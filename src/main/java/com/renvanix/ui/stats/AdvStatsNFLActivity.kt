/*
 * A screen showing NFL advanced stats as tabbed pages, one per AdvStatsNFLTab value, each given
 * this activity as the AdvStatsDelegate that holds the data. onCreate sets up the pager and tabs,
 * then calls fetchStats. fetchStats loads the response on apiScope, stores it in stats, and
 * notifies the adapter on the main dispatcher. That notification runs getItemPosition, which tells
 * each existing page that is an AdvStatsListener to refresh from the stored stats.
 */
package com.renvanix.ui.stats

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.GameListRequest
import com.renvanix.api.response.AdvStatsNFLResponse
import com.renvanix.extensions.backToWeekDay
import com.renvanix.model.Game
import com.renvanix.model.League
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.game.OnsideTabLayout
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.util.Snack

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.LocalDate

class AdvStatsNFLActivity : BaseToolbarActivity(), AdvStatsDelegate {

    override val contentResource = R.layout.activity_nfl_adv_stats
    override var games: List<Game> = emptyList()
    override var stats: AdvStatsNFLResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // While isAppRestoring() is true, returning here skips the pager setup and the fetch.
        if (isAppRestoring()) return

        toolbar.title = "NFL Advanced Stats"
        toolbar.showRefreshing()

        val viewPager = findViewById<ViewPager>(R.id.viewPager)!!
        viewPager.adapter = PagerAdapter()
        // Keeps one page on each side of the visible one alive.
        viewPager.offscreenPageLimit = 1
        findViewById<OnsideTabLayout>(R.id.tabLayout)!!.setupWithViewPager(viewPager)

        fetchStats()
    }

    override fun logViewEvent() {
        EventOld.log("AdvancedStatsNFL")
    }

    private fun fetchStats() {
        toolbar.showRefreshing()

        apiScope.launch {
            // A null body leaves stats unchanged and shows an error snack. Either way the
            // main-thread step below still runs, so the spinner stops.
            ApiClient.advancedStatsNFL().body()?.let {
                stats = it
                fetchGames()
            } ?: run {
                Snack.showError("There was an issue getting the stats")
            }
            withContext(ApiScope.main) {
                // The ?. calls let this step pass quietly if the pager or its adapter is gone.
                findViewById<ViewPager>(R.id.viewPager)?.adapter?.notifyDataSetChanged()
                toolbar.hideRefreshing()
            }
        }
    }

    private fun fetchGames() {
        // The range starts at the date backToWeekDay(2) gives for today and spans one week. A null
        // fromDate also makes toDate null.
        val fromDate = LocalDate().backToWeekDay(2)
        val toDate = fromDate?.plusWeeks(1)
        GameListRequest(League.leagueFor("NFL"), null)
            .withDates(fromDate, toDate)
            .withEuroLines(false)
            .withGroups(false)
    }

    inner class PagerAdapter : RenvanixPagerAdapter(supportFragmentManager) {

        override fun getCount() = AdvStatsNFLTab.values().size

        override fun getItem(position: Int): Fragment = AdvStatsNFLFragment.newInstance(AdvStatsNFLTab.values()[position],
            this@AdvStatsNFLActivity
        )

        // Lets the existing page refresh its contents whenever the adapter is notified
        override fun getItemPosition(obj: Any): Int {
            (obj as? AdvStatsListener)?.statsUpdated()
            return super.getItemPosition(obj)
        }

        override fun getPageTitle(position: Int) = AdvStatsNFLTab.values()[position].label
    }

    companion object {

        @JvmStatic
        fun open(context: Context) {
            // No extras are needed because the screen fetches its own data in onCreate.
            context.startActivity(Intent(context, AdvStatsNFLActivity::class.java))
        }
    }
}
