/*
 * Hosts the NFL advanced-stats screen as a ViewPager with one page per AdvStatsNFLTab, linked to a
 * tab strip. Once the view exists, fetchStats loads the stats on apiScope, stores them in stats
 * and refreshes the pager. If the response body is null or the request throws, an error snackbar
 * is shown instead. Each page is handed this fragment as its delegate, so stats and games live
 * here rather than in the pages.
 */
package com.renvanix.ui.stats

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.GameListRequest
import com.renvanix.api.response.AdvStatsNFLResponse
import com.renvanix.extensions.backToWeekDay
import com.renvanix.global.CrashLog
import com.renvanix.model.Game
import com.renvanix.model.League
import com.renvanix.ui.game.OnsideTabLayout
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.ui.league.LeagueScreenDelegate
import com.renvanix.util.Snack
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate
import timber.log.Timber

class AdvStatsNFLContainerFragment : BaseFragment(), AdvStatsDelegate {

    private var homeScreenDelegate: LeagueScreenDelegate? = null

    override fun getLayoutResourceId(): Int = R.layout.fragment_nfl_adv_stats_container

    override var stats: AdvStatsNFLResponse? = null

    override var games: List<Game> = listOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An offscreenPageLimit of 1 keeps one page on each side alive. With two tabs, both pages
        // stay created, so a refresh reaches both.
        requireView().findViewById<ViewPager>(R.id.statsViewPager)!!.let {
            it.adapter = PagerAdapter()
            it.offscreenPageLimit = 1
        }
        // The adapter is set first, so the tab strip is linked to a pager that already has its
        // pages.
        requireView().findViewById<OnsideTabLayout>(R.id.statsTabLayout)!!.setupWithViewPager(requireView().findViewById(R.id.statsViewPager))

        fetchStats()
    }

    private fun fetchStats() {
        apiScope.launch {
            try {
                // A null body skips this block and, like a caught error, falls through to the
                // snackbar. Only a non-null body returns early.
                ApiClient.advancedStatsNFL().body()?.let {
                    // stats is written before the refresh so that pages updated by
                    // notifyDataSetChanged see the new response.
                    stats = it
                    fetchGames()
                    // The view may be gone when the request finishes, so each lookup is null-safe
                    // and the refresh is then skipped.
                    withContext(ApiScope.main) { view?.findViewById<ViewPager>(R.id.statsViewPager)?.adapter?.notifyDataSetChanged() }
                    return@launch
                }
            } catch (error: Throwable) {
                Timber.e(error)
                CrashLog.record(error)
            }
            withContext(ApiScope.main) {
                Snack.showError("There was an issue getting the stats")
            }
        }
    }

    private fun fetchGames() {
        // Look for games that are upcoming to this week
        val startDate = LocalDate().backToWeekDay(DateTimeConstants.TUESDAY)
        // startDate can be null, as the safe call shows, and endDate is then null too.
        val endDate = startDate?.plusWeeks(1)
        val gameList = GameListRequest(League.leagueFor("NFL"), null).withDates(startDate, endDate)
        gameList.withEuroLines(false).withGroups(false)
    }

    inner class PagerAdapter : RenvanixPagerAdapter(childFragmentManager) {

        /**
         * notifyDataSetChanged makes the ViewPager call this for each page it holds. Pages
         * implementing AdvStatsListener are therefore told the stats changed and refresh in place.
         */
        override fun getItemPosition(obj: Any): Int {
            (obj as? AdvStatsListener)?.statsUpdated()
            return super.getItemPosition(obj)
        }

        override fun getItem(position: Int): Fragment {
            // position indexes the enum's declaration order, so position 0 is Volatility and 1 is
            // ThirdDowns.
            val tab = AdvStatsNFLTab.values()[position]
            return when (tab) {
                AdvStatsNFLTab.Volatility -> AdvStatsNFLFragment.newInstance(AdvStatsNFLTab.values()[position], this@AdvStatsNFLContainerFragment)
                else -> AdvStatsNFLFragment.newInstance(AdvStatsNFLTab.values()[position], this@AdvStatsNFLContainerFragment)
            }
        }

        override fun getCount(): Int = AdvStatsNFLTab.values().size

        override fun getPageTitle(position: Int): String {
            return AdvStatsNFLTab.values()[position].label
        }
    }

    companion object {
        private const val TAG = "AdvStatsNFLContainer"

        @JvmStatic
        fun newInstance(homeScreenDelegate: LeagueScreenDelegate?): AdvStatsNFLContainerFragment {
            val fragment = AdvStatsNFLContainerFragment()
            fragment.homeScreenDelegate = homeScreenDelegate
            return fragment
        }
    }
}
