package com.renvanix.ui.league

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import com.renvanix.AppHost
import com.renvanix.AppHost.shown
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.model.GameConsensus
import com.renvanix.serialization.Serializer
import com.renvanix.ui.global.AlertFragment
import com.renvanix.ui.global.FollowIcon
import com.renvanix.ui.league.LeagueScreens.chooseDay
import com.renvanix.ui.league.LeagueScreens.chooseLeague
import com.renvanix.ui.league.LeagueScreens.emptyText
import com.renvanix.ui.league.LeagueScreens.pullToRefresh
import com.renvanix.ui.league.LeagueScreens.rows
import com.renvanix.ui.league.gamelist.GameNotificationActivity
import com.renvanix.ui.settings.PushNotificationSettingView
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LeagueTabTest : AppTest() {
    @Before
    fun freshInstall() = LeagueScreens.forgetLeagueChoice()

    /**
     * The default league (NFL) goes by weeks: this week has Baltimore at Philadelphia live (quarter and score) and
     * Detroit at Buffalo to come (records, start time); last week shows its finals; next week has no games.
     */
    @Test
    fun gameListShowsTheChosenWeeksGames() {
        val league = AppHost.newUser()
        assertEquals(LeagueTabActivity::class.java, league.javaClass)
        val thisWeek = rows(league)
        assertTrue(thisWeek.toString(), thisWeek[0].startsWith("Baltimore | Philadelphia | Q"))
        assertTrue(thisWeek.toString(), thisWeek[1].startsWith("Detroit 12-2 | Buffalo 10-4 |"))

        val lastWeek = chooseDay(league, "Week 14")
        assertEquals(listOf("Buffalo 10-4 | Kansas City 11-3 | Final | 20 | 27", "San Francisco 7-7 | Detroit 12-2 | Final | 24 | 34"), lastWeek)

        assertEquals(listOf<String>(), chooseDay(league, "Week 16"))
        assertEquals(league.getString(R.string.no_games_scheduled_lbl), emptyText(league))
    }

    /** The league filter sheet switches to the NBA, which goes by days; a pull reloads the list from the server. */
    @Test
    fun leagueFilterSwitchesLeagueAndPullReloads() {
        val league = AppHost.newUser()
        chooseLeague(league, "NBA")
        val today = rows(league)
        assertTrue(today.toString(), today[0].startsWith("Boston | Milwaukee | Q2"))

        AppHost.server.finishGame(9103, 101, 112)
        pullToRefresh(league)
        assertTrue(rows(league).toString(), "Boston 19-6 | Milwaukee 13-12 | Final | 112 | 101" in rows(league))

        val yesterday = LocalDate.now().minusDays(1).toString("EEE MMM d")
        assertEquals(listOf("New York 16-9 | Boston 19-6 | Final | 106 | 114", "Denver 17-8 | LA Lakers  14-11 | Final | 112 | 104"), chooseDay(league, yesterday))
    }

    /** A game's bell, held, opens its alerts; the switches chosen are saved on the server with the follow, and shown again. */
    @Test
    fun followAGameAndChooseItsAlerts() {
        val league = AppHost.newUser("alerts@example.com")
        fun openAlerts() = LeagueScreens.row(league, "Detroit").findViewById<FollowIcon>(R.id.followIcon)!!.performLongClick().let {
                Robolectric.buildActivity(GameNotificationActivity::class.java, shadowOf(league).nextStartedActivity).setup()
            }
        fun switch(screen: GameNotificationActivity, label: Int) = shown<PushNotificationSettingView>(screen.window.decorView)
            .first { it.findViewById<TextView>(R.id.labelView)!!.text == screen.getString(label) }.findViewById<SwitchCompat>(R.id.switchView)!!

        val first = openAlerts()
        assertTrue(switch(first.get(), R.string.gamestart_lbl).isChecked)
        switch(first.get(), R.string.gamestart_lbl).performClick()
        switch(first.get(), R.string.injuryupdates_lbl).performClick()
        first.get().onBackPressed()
        first.pause().stop().destroy()
        AppHost.follow(league)

        val account = AppHost.server.state.byEmail("alerts@example.com")!!
        assertTrue(9004L in account.followingGames)
        val saved = account.gameAlerts[9004L]!!
        assertTrue(saved.toString(), "InjuryUpdate" in saved && "GameStart" !in saved)

        val again = openAlerts().get()
        assertEquals(false, switch(again, R.string.gamestart_lbl).isChecked)
        assertEquals(true, switch(again, R.string.injuryupdates_lbl).isChecked)
    }

    /** Once the coach-mark tour is done, a league's edge alert opens over the game list, and keeps its message when the phone turns. */
    @Test
    fun edgeAlertKeepsItsMessageWhenThePhoneTurns() {
        val league = AppHost.newUser()
        // the tour done, as the taps on its marks complete them
        CoachMark.values().forEach { CoachMarkMgr.complete(it) }
        chooseLeague(league, "NBA")
        fun message(screen: Activity) = AppHost.await("the edge alert") {
            (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<AlertFragment>().singleOrNull()?.view
        }.findViewById<TextView>(R.id.descriptionView)!!.text.toString()
        assertEquals("Late injury news is moving the Bucks line", message(league))
        assertEquals("Late injury news is moving the Bucks line", message(AppHost.recreate(league)))
    }

    @Test
    fun consensusStarSharesAddUpToAHundred() {
        // 1 home and 7 draw stars round to 13 % and 88 %; the away share may not fall below 0.
        val consensus = Serializer.initialize().fromJson("""{"homeOrUnderStars":1,"drawStars":7,"awayOrOverStars":0}""", GameConsensus::class.java)
        consensus.calculateStarDisplayPercentages()
        assertEquals(listOf("13%", "87%", "0%"), listOf(consensus.homeOrUnderStarPercentage, consensus.drawStarPercentage, consensus.awayOrOverStarPercentage))
    }
}
