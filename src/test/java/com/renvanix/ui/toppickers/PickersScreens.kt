package com.renvanix.ui.toppickers

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.AppHost
import com.renvanix.R
import com.renvanix.ui.feeds.FeedItemDiscussionView
import com.renvanix.ui.global.BottomTabBar
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.global.TabBarItemView
import com.renvanix.ui.global.UserTagTextView
import com.renvanix.ui.picks.PickFlow
import java.net.URLEncoder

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

    /** The rows a list shows (laid out as on a phone screen). */
    fun rows(list: RecyclerView): List<View> = PickFlow.laidOut(list).let { v -> (0 until v.childCount).map { v.getChildAt(it) } }

    /** Each feed row that the list of [fragment] shows, top first, as "author: post text". */
    fun feedRows(fragment: Fragment): List<String> = rows(fragment.view!!.findViewById(R.id.list)!!)
        .filterIsInstance<FeedItemDiscussionView>().map {
            it.findViewById<View>(R.id.headerView)!!.findViewById<TextView>(R.id.nameView)!!.text.toString() + ": " +
                it.findViewById<UserTagTextView>(R.id.commentView)!!.text
        }

    /** A post made over plain HTTP in [session] (POST discussion/create, a form), as another device. */
    fun httpPost(session: String, text: String) =
        AppHost.http("discussion/create", "comment=" + URLEncoder.encode(text, "UTF-8"), session)
}
