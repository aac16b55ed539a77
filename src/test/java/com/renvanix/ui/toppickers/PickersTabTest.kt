/*
 * Robolectric tests that drive the pickers and social tabs from server data to rendered rows. Each
 * test first seeds the in-process server through per-user HTTP sessions (accounts, picks, posts,
 * follows, finished games), then logs in, opens a tab through PickersScreens and reads its rows
 * back as text. After each click, scroll or page switch, AppHost.idle or settle is called before
 * views are read. Leaderboard ranking and filtering, feed paging, the followed-only feed and
 * restore after process death are covered.
 */
package com.renvanix.ui.toppickers

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.ui.splash.SplashActivity
import com.renvanix.ui.toppickers.feed.FeedListFragment
import com.renvanix.ui.toppickers.leaderboard.LeaderBoardFilterFragment
import com.renvanix.ui.toppickers.leaderboard.LeaderBoardFragment
import com.renvanix.ui.toppickers.leaderboard.LeaderBoardItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PickersTabTest : AppTest() {
    /**
     * Turns each LeaderBoardItemView row into "position name", such as "1 Ann Picker"; rows of any
     * other view type are dropped.
     */
    private fun board(fragment: LeaderBoardFragment) = PickersScreens.rows(fragment.view!!.findViewById(R.id.list)!!)
        .filterIsInstance<LeaderBoardItemView>().map {
            it.findViewById<TextView>(R.id.positionView)!!.text.toString() + " " + it.findViewById<TextView>(R.id.nameView)!!.text
        }

    @Test
    fun leaderboardRanksTheServersPickersAndItsFilterSheetNarrowsIt() {
        // three pickers win: Ann and Bob on the NFL game, Cy on the NBA game; the user follows Ann and Cy
        val sessions = listOf("ann", "bob", "cy").associateWith { AppHost.createAccount("$it@example.com", it.capitalize() + " Picker"); AppHost.httpSession("$it@example.com") }
        PickFlow.httpPick(sessions["ann"]!!, 90041, "Away", 5)
        PickFlow.httpPick(sessions["bob"]!!, 90041, "Away", 2)
        PickFlow.httpPick(sessions["cy"]!!, 91041, "Home", 4)
        // The games are finished only after all three picks are placed.
        AppHost.server.finishGame(9004, 20, 27)
        AppHost.server.finishGame(9104, 120, 100)
        AppHost.createAccount("me@example.com")
        val me = AppHost.httpSession("me@example.com")
        // Follows go through the session of the "me" account, so they are stored for that user
        // before it logs in.
        listOf("ann", "cy").forEach { AppHost.http("users/me/following", "id=" + AppHost.server.state.byEmail("$it@example.com")!!.id, me) }

        val tab = PickersScreens.openTab(AppHost.logIn("me@example.com"), TabBarItem.Pickers)
        val leaderboard = PickersScreens.page<LeaderBoardFragment>(tab)
        // The expected order matches the last httpPick argument: Ann 5, Cy 4, Bob 2.
        assertEquals(listOf("1 Ann Picker", "2 Cy Picker", "3 Bob Picker"), board(leaderboard))

        // the filter sheet: NFL only, people followed only
        PickersScreens.rows(leaderboard.view!!.findViewById<RecyclerView>(R.id.filterList)!!)[0].performClick()
        // Idling lets the sheet fragment attach before page looks it up.
        AppHost.idle()
        val sheet = PickersScreens.page<LeaderBoardFilterFragment>(tab)
        val switches = PickersScreens.rows(sheet.view!!.findViewById(R.id.menuList)!!).filterIsInstance<SwitchCompat>()
        switches.first { it.text == "NFL" }.performClick()
        switches.first { it.text == "Following" }.performClick()
        // After both switches are set, a click on menuLayout ends the sheet, and settle waits for
        // the list to reload.
        sheet.view!!.findViewById<View>(R.id.menuLayout)!!.performClick()
        AppHost.settle(tab)
        // NFL removes Cy, who won the NBA game, and Following removes Bob, whom this user does not
        // follow, so only Ann is left.
        assertEquals(listOf("1 Ann Picker"), board(leaderboard))

        // a row opens that picker's profile
        PickersScreens.rows(leaderboard.view!!.findViewById(R.id.list)!!)[0].performClick()
        // follow(tab) gives the activity that the row click started.
        val profile = AppHost.settle(AppHost.follow(tab))
        assertEquals(ProfileActivity::class.java, profile.javaClass)
        assertTrue("Ann Picker" in AppHost.texts(profile.window.decorView))
    }

    @Test
    fun pickersFeedListsPostsNewestFirstAndLoadsTheNextPageAtTheEnd() {
        AppHost.createAccount("pia@example.com", "Pia Poster")
        val pia = AppHost.httpSession("pia@example.com")
        (1..21).forEach { PickersScreens.httpPost(pia, "Post $it"); Thread.sleep(5) }

        val (tab, feed) = PickersScreens.pickersFeed(AppHost.newUser())
        val list = feed.view!!.findViewById<RecyclerView>(R.id.list)!!
        val top = PickersScreens.feedRows(feed)
        // Newest first: with 5 visible rows, the range is 21 downTo 17, so Post 21 through Post
        // 17.
        assertEquals((21 downTo 22 - top.size).map { "Pia Poster: Post $it" }, top)
        // The first page holds 20 of the 21 posts, so Post 1 can only come from a later page.
        assertEquals(20, list.adapter!!.itemCount)

        // scrolled to the last row, the feed loads the page before it
        list.scrollBy(0, 100000)
        AppHost.settle(tab)
        // Reading rows again between the scrolls lays out the rows just appended, so the second
        // scroll can reach the true end.
        PickersScreens.rows(list)
        list.scrollBy(0, 100000)
        // Only Pia rows are kept, so any row that is not a post does not shift takeLast.
        val bottom = PickersScreens.feedRows(feed).filter { it.startsWith("Pia") }
        assertEquals(listOf("Pia Poster: Post 2", "Pia Poster: Post 1"), bottom.takeLast(2))
    }

    @Test
    fun socialFeedListsOnlyThePeopleFollowedNewestFirst() {
        val fay = AppHost.run { createAccount("fay@example.com", "Fay Followed"); httpSession("fay@example.com") }
        val ned = AppHost.run { createAccount("ned@example.com", "Ned Other"); httpSession("ned@example.com") }
        PickersScreens.httpPost(fay, "Early word")
        PickersScreens.httpPost(ned, "Not followed")
        // The sleeps keep creation times apart, so the newest-first order is the same on every
        // run.
        Thread.sleep(5)
        // This pick shows up as a feed row with empty text, "Fay Followed: ", between her two
        // posts.
        PickFlow.httpPick(fay, 90051, "Home", 1)
        Thread.sleep(5)
        PickersScreens.httpPost(fay, "Late word")
        AppHost.createAccount("fan@example.com")
        AppHost.http("users/me/following", "id=" + AppHost.server.state.byEmail("fay@example.com")!!.id, AppHost.httpSession("fan@example.com"))

        val tab = PickersScreens.openTab(AppHost.logIn("fan@example.com"), TabBarItem.Social)
        (tab.findViewById<TabLayout>(R.id.socialTabLayout)!!).getTabAt(2)!!.select()
        // The Social tab's third sub-tab (index 2) holds the followed-only feed.
        AppHost.settle(tab)
        val rows = PickersScreens.feedRows(PickersScreens.page<FeedListFragment>(tab))
        // Ned's post is missing because the fan follows only Fay.
        assertEquals(listOf("Fay Followed: Late word", "Fay Followed: ", "Fay Followed: Early word"), rows)

        // restored after Android ended the app's process, the tab closes and the app starts again
        val restored = AppHost.restoreAfterProcessDeath(tab)
        assertTrue(restored.isFinishing)
        // The restored tab starts SplashActivity as it finishes.
        assertEquals(SplashActivity::class.java.name, shadowOf(restored).nextStartedActivity.component!!.className)
    }
}
