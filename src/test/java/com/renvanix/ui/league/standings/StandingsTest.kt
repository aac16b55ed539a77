/*
 * Drives the league tab's Standings and Teams pages and checks what they list and which screen a
 * tap opens. A private helper picks a league sub-page by its title, clicks the matching tab and
 * settles the activity, so each test can read texts right after it returns. Most tests start a new
 * user, open a sub-tab, read the shown texts, then tap a team or player. After each tap they
 * settle to get the activity now in front and check its class and content. One test calls the
 * standings column label directly, with no screen at all.
 */
package com.renvanix.ui.league.standings

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import com.renvanix.AppHost
import com.renvanix.AppHost.shown
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.global.TeamTab
import com.renvanix.model.League
import com.renvanix.model.Player
import com.renvanix.model.Sport
import com.renvanix.ui.game.OnsideTabLayout
import com.renvanix.ui.league.LeagueScreens.rows
import com.renvanix.ui.league.LeagueScreens.texts
import com.renvanix.ui.league.teams.TeamListView
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.player.PlayerActivity
import com.renvanix.ui.team.InjuryAdapter
import com.renvanix.ui.team.TeamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StandingsTest : AppTest() {
    /** Taps the league tab's sub-tab titled [title]. */
    private fun openTab(league: Activity, title: String) {
        val pager = league.findViewById<ViewPager>(R.id.leagueViewPager)!!
        // The page is found by its title, not by a fixed position. If no page has that title,
        // `first` throws and the test fails.
        val index = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == title }
        league.findViewById<OnsideTabLayout>(R.id.leagueTabLayout)!!.getTabAt(index)!!.view.performClick()
        // Settling runs the pending work, so the new page's views exist before the caller reads
        // them.
        AppHost.settle(league)
    }

    /** NFL standings by conference, best record first; a team's name opens its screen with its schedule. */
    @Test
    fun standingsListTeamsByConferenceAndOpenATeam() {
        val league = AppHost.newUser()
        openTab(league, "Standings")
        val standings = PickFlow.laidOut(league.findViewById<View>(R.id.standingsViewPager)!!)
        val table = texts(standings)
        // `indexOfFirst` gives -1 for a team that is not shown. `endsWith` still matches a row
        // that has other text before the name.
        val afc = listOf("Kansas City", "Buffalo", "Baltimore").map { name -> table.indexOfFirst { it.endsWith(name) } }
        val nfc = listOf("Detroit", "Philadelphia", "San Francisco").map { name -> table.indexOfFirst { it.endsWith(name) } }
        // Comparing with the sorted list checks top-to-bottom order: indices [2, 5, 7] pass and
        // [5, 2, 7] fail. The `>= 0` check matters because a missing team's -1 would sort first
        // and could still pass.
        assertTrue(table.toString(), afc.all { it >= 0 } && afc == afc.sorted())
        assertTrue(table.toString(), nfc.all { it >= 0 } && nfc == nfc.sorted())

        // This taps the text view whose text ends with the team's name; `first` throws if no view
        // matches.
        shown<TextView>(standings).first { it.text.endsWith("Detroit") }.performClick()
        // `settle` returns the activity now in front, which is expected to be the team screen.
        val team = AppHost.settle(league)
        assertEquals(TeamActivity::class.java, team.javaClass)
        // Detroit's games in the data file: at home to San Francisco (final), at Buffalo (to come).
        val schedule = rows(team)
        // An exact count, so an extra or missing game fails here, not just in the two checks
        // below.
        assertEquals(schedule.toString(), 2, schedule.size)
        assertTrue(schedule.toString(), schedule.any { it.startsWith("San Francisco") && it.contains("| Detroit") })
        assertTrue(schedule.toString(), schedule.any { it.startsWith("Detroit") && it.contains("| Buffalo") })
    }

    /** A hockey table heads its points-for column with goals for, not the goal differential. */
    @Test
    fun hockeyPointsForColumnIsGoalsFor() {
        // The label depends on both the standings tab and the league passed in; here the league's
        // sport is hockey.
        assertEquals("GF", Col.PointsFor.label(StandingTab.Division, League(5, sport = Sport.hockey)))
    }

    /** The Teams tab lists the league's teams; tapping one opens its screen on its schedule. */
    @Test
    fun teamsListOpensTeamSchedule() {
        val league = AppHost.newUser()
        openTab(league, "Teams")
        val teams = shown<TeamListView>(league.window.decorView)
        // The expected names are in alphabetical order and must match the shown rows exactly, one
        // to one.
        assertEquals(listOf("Baltimore Ravens", "Buffalo Bills", "Detroit Lions", "Kansas City Chiefs", "Philadelphia Eagles", "San Francisco 49ers"),
            teams.map { it.findViewById<TextView>(R.id.labelView)!!.text.toString() })

        teams.first { it.findViewById<TextView>(R.id.labelView)!!.text.toString() == "Kansas City Chiefs" }.performClick()
        val team = AppHost.settle(league)
        assertEquals(TeamActivity::class.java, team.javaClass)
        val schedule = rows(team)
        assertEquals(schedule.toString(), 2, schedule.size)
        assertTrue(schedule.toString(), schedule.all { it.contains("Kansas City") })

        // Its injury report (from the server's injuries), then its roster: a player opens his screen.
        team.findViewById<OnsideTabLayout>(R.id.tabLayout)!!.getTabAt(TeamTab.Injuries.ordinal)!!.view.performClick()
        AppHost.settle(team)
        // A list with header or footer views wraps its adapter in a `HeaderViewListAdapter`.
        // Unwrapping it lets the type check see the `InjuryAdapter`. `single` fails if no list, or
        // more than one, matches.
        val injuries = shown<ListView>(team.window.decorView).single { it.adapter.let { a -> (a as? HeaderViewListAdapter)?.wrappedAdapter ?: a } is InjuryAdapter }
        assertTrue(texts(injuries).toString(), texts(injuries).containsAll(listOf("Alex Reed (QB)", "Medium (Ankle)")))
        // `getItemAtPosition` goes through the list's own adapter, so positions count header rows
        // just as `performItemClick` does. Header rows are not `Player`s and give null through
        // `as?`.
        val hayes = (0 until injuries.count).first { (injuries.getItemAtPosition(it) as? Player)?.name == "Jordan Hayes" }
        // This calls the list's item click listener for that position, with no view and an id of
        // 0.
        injuries.performItemClick(null, hayes, 0)
        val player = AppHost.settle(team)
        assertEquals(PlayerActivity::class.java, player.javaClass)
        assertTrue(texts(player.window.decorView).contains("Jordan Hayes"))
    }
}
