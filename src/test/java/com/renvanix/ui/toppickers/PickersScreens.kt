/*
 * Shared steps for the Pickers and Social tab tests: switching tabs through the bottom bar,
 * finding pager fragments, reading list rows, choosing menu entries and posting over HTTP as
 * another client. Every row reader goes through rows, which lays the list out and, while add or
 * remove animations run, idles the main looper and lays it out again. feedRows reads each
 * FeedItemDiscussionView as "author: text". feedRow maps such a string back to its view by index,
 * so both rely on rows returning the rows in the same order.
 */
package com.renvanix.ui.toppickers

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renvanix.AppHost
import com.renvanix.R
import com.renvanix.ui.feeds.FeedItemDiscussionView
import com.renvanix.ui.global.BottomTabBar
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.global.TabBarItemView
import com.renvanix.ui.global.UserTagTextView
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.toppickers.feed.FeedListFragment
import java.net.URLEncoder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The app's own steps on the Pickers and Social tabs and in their feeds, shared by the feed tests. */
object PickersScreens {
    /** Presses [item] in the tab bar of a tab screen; returns the tab screen it opens. */
    fun openTab(home: Activity, item: TabBarItem): Activity {
        val bar = home.findViewById<BottomTabBar>(R.id.bottomTabBar)!!
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is TabBarItemView && it.tabItem == item }.performClick()
        return AppHost.settle(AppHost.follow(home))
    }

    /** The page fragment of type [T] that a tab screen's pager holds. */
    inline fun <reified T : Fragment> page(screen: Activity): T =
        (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** The rows a list shows (laid out as on a phone screen, after its add/remove animations). */
    fun rows(list: RecyclerView): List<View> {
        PickFlow.laidOut(list)
        // Rows that are being removed stay attached as children until the item animations end, so
        // without this step they would be read as well.
        if (list.isAnimating) { AppHost.idle(); PickFlow.laidOut(list) }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Each feed row that the list of [fragment] shows, top first, as "author: post text". */
    fun feedRows(fragment: Fragment): List<String> = rows(fragment.view!!.findViewById(R.id.list)!!)
        .filterIsInstance<FeedItemDiscussionView>().map {
            // Name and comment come from two child views joined by ": ", so a row with empty
            // comment text reads "Name: ".
            it.findViewById<View>(R.id.headerView)!!.findViewById<TextView>(R.id.nameView)!!.text.toString() + ": " +
                it.findViewById<UserTagTextView>(R.id.commentView)!!.text
        }

    /** Opens the Pickers tab from a tab screen and its Feed page; returns the tab screen and the feed. */
    fun pickersFeed(home: Activity): Pair<Activity, FeedListFragment> {
        val tab = openTab(home, TabBarItem.Pickers)
        // The Feed page is the second tab, index 1; page then returns the first FeedListFragment
        // the activity holds.
        tab.findViewById<TabLayout>(R.id.pickersTabLayout)!!.getTabAt(1)!!.select()
        AppHost.settle(tab)
        return tab to page(tab)
    }

    /** The feed row of the post or pick whose row reads "author: text". */
    fun feedRow(feed: FeedListFragment, row: String): FeedItemDiscussionView =
        rows(feed.view!!.findViewById(R.id.list)!!).filterIsInstance<FeedItemDiscussionView>()[feedRows(feed).indexOf(row)]

    /** Chooses the entry [label] in the menu dialog that is showing. */
    fun choose(label: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
        // Items are matched by their toString text, and the first entry with exactly that label is
        // clicked.
        shadowOf(dialog).clickOnItem(shadowOf(dialog).items.map { it.toString() }.indexOf(label))
    }

    /** A post made over plain HTTP in [session] (POST discussion/create, a form), as another device; returns its id. */
    fun httpPost(session: String, text: String) =
        AppHost.http("discussion/create", "comment=" + URLEncoder.encode(text, "UTF-8"), session)
            .let { Regex("\"id\"\\s*:\\s*\"([^\"]+)\"").find(it)!!.groupValues[1] }
}
