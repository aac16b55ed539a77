/*
 * Shows a league's standings in a tabbed ViewPager whose tabs depend on the kind of league and the
 * selected conference. It shares an activity-scoped view model and observes two streams from it.
 * Filter changes rebuild the tabs and request fresh standings. Standings responses are sorted off
 * the main thread into conferences, and then the pager adapter is notified. The adapter reads the
 * mutable `tabs`, `league` and `conferences` fields each time it builds a page, a title or a
 * count, so those fields are the state that the pages show.
 */
package com.renvanix.ui.league.standings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.renvanix.R
import com.renvanix.api.ApiScope
import com.renvanix.api.legacy.responses.StandingsResponse
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.ui.game.OnsideTabLayout
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.ui.league.LeagueScreenDelegate
import com.renvanix.ui.splash.SplashActivity
import com.renvanix.util.AppConfig
import com.renvanix.util.Snack
import com.renvanix.util.Utils
import com.renvanix.viewmodel.LeagueTabViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StandingsFragment : BaseFragment() {
    private lateinit var model: LeagueTabViewModel
    private val layoutResourceId: Int = R.layout.fragment_standings
    private lateinit var league: League
    private var conference: Conference? = null
    /**
     * Kept in step with the visible page by the page listener, so a tab rebuild can return to the
     * same tab.
     */
    private lateinit var selectedTab: StandingTab
    private var tabs = mutableListOf<StandingTab>()
    private var conferences = mutableListOf<Conference>()
    /**
     * `updateTabs` does nothing until `onViewCreated` sets this, so `tabs` stays empty before
     * then.
     */
    private var viewCreated = false
    private var homeScreenDelegate: LeagueScreenDelegate? = null

    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        // Scoped to the activity, so the filter and standings are the same instances seen by other
        // fragments of that activity.
        model = ViewModelProvider(requireActivity()).get(LeagueTabViewModel::class.java)
        model.getLeagueFilterObserver().observe(viewLifecycleOwner, { getLeagueFilter ->
            filterUpdated(getLeagueFilter)
        })
        // A successful result is parsed. A failure shows its message in a snackbar. A failure
        // without a message is ignored.
        model.getStandingsObserver().observe(viewLifecycleOwner, { getStandings ->
            if (getStandings.getOrNull() != null) {
                standingsUpdated(getStandings.getOrNull()!!)
            } else if (getStandings.exceptionOrNull()?.message != null) {
                Snack.showError(getStandings.exceptionOrNull()!!.message!!)
            }
        })

        val filterLeague = model.leagueFilter?.league
        if (filterLeague != null) {
            league = filterLeague
            // The first tab of the league's list, for example `PoundForPound` for a fight league
            // or `Conference` for most others.
            selectedTab = tabsFor(league)[0]
            conference = model.leagueFilter?.conference
            view.findViewById<ViewPager>(R.id.standingsViewPager)?.setSaveFromParentEnabled(false)
            // The adapter is attached while `tabs` is still empty, so it reports zero pages until
            // `updateTabs` fills the list and notifies it.
            view.findViewById<ViewPager>(R.id.standingsViewPager)?.adapter = PagerAdapter()
            view.findViewById<OnsideTabLayout>(R.id.standingsTabLayout)!!.setupWithViewPager(view.findViewById(R.id.standingsViewPager))
            view.findViewById<ViewPager>(R.id.standingsViewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    // Maps the page index back through the current `tabs` list.
                    selectedTab = tabs[position]
                }
            })
            updateTabs()
            model.refreshStandings()
        } else {
            selectedTab = StandingTab.StraitUp
            val returnedLeague = AppConfig.leaguesOrdered.firstOrNull()
            if (returnedLeague != null) {
                league = returnedLeague
            } else {
                activity?.startActivity(Intent(activity, SplashActivity::class.java))
                activity?.finish()
            }
        }
    }

    private fun standingsUpdated(res: StandingsResponse) {
        parseResponse(res)
    }

    private fun filterUpdated(filter: LeagueFilter) {
        // Cleared so pages don't show the previous league's conferences before the new standings
        // arrive.
        conferences = mutableListOf()
        if (filter.league != null) {
            league = filter.league!!
        }
        conference = filter.conference
        // The block receives 800 along with the activity.
        Utils.runOnUiThread(
            activity,
            {
                updateTabs()
                // `indexOf` returns -1 when the old tab is missing from the new list, and `max(0,
                // -1)` then selects the first page.
                view?.findViewById<ViewPager>(R.id.standingsViewPager)?.setCurrentItem(Math.max(0, tabs.indexOf(selectedTab)), true)
                model.refreshStandings()
            },
            800
        )
    }

    /**
     * Example: for an NCAAF league with no conference, the list starts as [Conference, StraitUp,
     * AgainstSpread, OverUnder]. If `isCollege` is true, `Division` is inserted at index 1, which
     * gives five tabs.
     */
    private fun tabsFor(league: League): MutableList<StandingTab> {
        val tabs = when {
            league.isWorldCup() -> mutableListOf(StandingTab.Conference, StandingTab.Form)
            league.isFight() -> mutableListOf(StandingTab.PoundForPound, StandingTab.HeavyWeight, StandingTab.LightWeight, StandingTab.FeatherWeight)
            league.isSoccer() -> mutableListOf(StandingTab.Conference, StandingTab.Home, StandingTab.Away, StandingTab.Form)
            league.isNCAAB() -> mutableListOf(StandingTab.Conference, StandingTab.StraitUp, StandingTab.AgainstSpread, StandingTab.OverUnder)
            league.isNCAAF() -> mutableListOf(StandingTab.Conference, StandingTab.StraitUp, StandingTab.AgainstSpread, StandingTab.OverUnder)
            else -> mutableListOf(StandingTab.Conference, StandingTab.Division, StandingTab.StraitUp, StandingTab.AgainstSpread, StandingTab.OverUnder)
        }
        // College leagues show a division tab unless a specific conference without divisions is selected
        if (league.isCollege() && (conference == null || conference?.isAllDiv1Poll() == true || conference?.divisions?.isEmpty() == false)) {
            tabs.add(1, StandingTab.Division)
        }
        return tabs
    }

    private fun updateTabs() {
        if (!viewCreated) return
        tabs = tabsFor(league)
        // `notifyDataSetChanged` makes the adapter re-read `getCount` and call `getItemPosition`
        // on existing pages.
        view?.findViewById<ViewPager>(R.id.standingsViewPager)?.adapter?.notifyDataSetChanged()
    }

    private fun parseResponse(response: StandingsResponse) {
        if (response.conferences != null) {
            // Filtering and sorting run in a coroutine away from the main thread. Only the adapter
            // refresh is switched to `ApiScope.main`.
            GlobalScope.launch {
                // With several conferences the placeholder "Default" one is dropped
                val parsedConferences = if (response.conferences.size > 1) {
                    response.conferences.filter { it.name != "Default" }.toMutableList()
                } else {
                    // With a single conference, it is kept even if named "Default".
                    response.conferences.sortedBy { it.name }.toMutableList()
                }

                for (conference in parsedConferences) {
                    // Baseball divisions keep the response order, and other leagues' divisions are
                    // sorted by name when there are at least two.
                    if (!league.isBaseball() && conference.divisions.size > 1) {
                        conference.divisions = conference.divisions.sortedBy { it.name }
                    }

                    // `addTeams` runs once per division, so a conference's teams accumulate
                    // division by division. The chained sorts are stable, so the last sort is the
                    // primary key, and name only decides between teams with equal ranking and win
                    // percentage.
                    for (div in conference.divisions) {
                        // Teams are ordered by division ranking, then win percentage descending,
                        // then name.
                        conference.addTeams(div.teams.sortedBy { it.name }.sortedByDescending { it.winPercentage }.sortedBy { it.divisionRanking })
                    }
                }
                // Replaced as a whole list, which the adapter reads on its next refresh.
                conferences = parsedConferences

                withContext(ApiScope.main) {
                    view?.findViewById<ViewPager>(R.id.standingsViewPager)?.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    inner class PagerAdapter : RenvanixPagerAdapter(childFragmentManager) {
        override fun getItem(position: Int): Fragment {
            // Each page is created from the tab at that index and the data current at creation
            // time.
            return StandingsChildFragment.newInstance(tabs[position], league, conferences)
        }

        override fun getItemPosition(obj: Any): Int {
            (obj as? StandingsChildFragment)?.update(league, conferences)
            return super.getItemPosition(obj)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The title can depend on both the league and the selected conference.
            return tabs[position].label(league, conference)
        }

        override fun getCount(): Int {
            return tabs.size
        }
    }

    companion object {
        fun newInstance(homeScreenDelegate: LeagueScreenDelegate): StandingsFragment {
            val standingsFragment = StandingsFragment()
            standingsFragment.homeScreenDelegate = homeScreenDelegate
            return standingsFragment
        }
    }
}
