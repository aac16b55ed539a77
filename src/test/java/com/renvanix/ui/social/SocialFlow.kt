/*
 * Shared helpers for the social tests: reaching the Social tab through the bottom tab bar,
 * choosing its pager pages, setting up server state over HTTP and collecting laid-out rows.
 * openSocialTab comes first, because page, select and rows all work on the tab screen it returns.
 */
package com.renvanix.ui.social

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.renvanix.AppHost
import com.renvanix.R
import com.renvanix.ui.global.BottomTabBar
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.global.TabBarItemView

/** The app's own steps on the Social tab, shared by the social tests. */
object SocialFlow {
    /** Presses the Social item of the tab bar; returns the Social tab screen. */
    fun openSocialTab(home: Activity): Activity {
        val bar = home.findViewById<BottomTabBar>(R.id.bottomTabBar)!!
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabBarItemView>().first { it.tabItem == TabBarItem.Social }.performClick()
        // The click starts a new activity, which follow brings up and settle lets finish loading.
        return AppHost.settle(AppHost.follow(home))
    }

    /** The Social tab's page of type [T] (the pager keeps them alive). */
    inline fun <reified T : Fragment> page(social: Activity): T =
        (social as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** Switches the Social tab's pager to [tab]. */
    fun select(social: Activity, tab: SocialTab) {
        // The enum ordinal is used as the page index, so SocialTab must list pages in pager order.
        social.findViewById<androidx.viewpager.widget.ViewPager>(R.id.socialTabViewPager)!!.currentItem = tab.ordinal
        AppHost.settle(social)
    }

    /** The id of [email]'s account at the server. */
    fun userId(email: String) = AppHost.server.state.byEmail(email)!!.id

    /** [a] and [b] follow each other (friends), each from its own device. */
    fun friends(a: String, b: String) {
        // Each follow is sent from its own session, so afterwards the follow exists in both
        // directions.
        AppHost.http("users/me/following", form("id" to userId(b)), AppHost.httpSession(a))
        AppHost.http("users/me/following", form("id" to userId(a)), AppHost.httpSession(b))
    }

    /** A form body. */
    fun form(vararg pairs: Pair<String, Any>) = pairs.joinToString("&") { (k, v) -> "$k=" + java.net.URLEncoder.encode(v.toString(), "UTF-8") }

    /** Rows of [T] under [root], laid out as on a phone. */
    inline fun <reified T : View> rows(root: View): List<T> {
        // Laying out comes first, so list children exist before they are collected.
        com.renvanix.ui.picks.PickFlow.laidOut(root)
        return AppHost.shown(root)
    }
}
