/*
 * Gathers the view lookups and taps that the league and game tests share. Every helper searches
 * the visible view tree through AppHost.shown and lays out the RecyclerViews it reads so their
 * rows exist. It calls AppHost.settle after each tap so the next read sees the result. Two helpers
 * reach private fields by reflection: one clears LeagueFilter's cached choice between tests, and
 * one fires the refresh listener that a pull would call.
 */
package com.renvanix.ui.league

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renvanix.AppHost
import com.renvanix.AppHost.shown
import com.renvanix.R
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.ui.global.BottomTabBar
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.RefreshLayout
import com.renvanix.ui.global.TabBarItemView
import com.renvanix.ui.global.calendar.CalendarBarItemView
import com.renvanix.ui.global.nav.FilterNavItemView
import com.renvanix.ui.league.gamelist.GameListRowView
import com.renvanix.ui.picks.PickFlow.laidOut

/** Finding and pressing the league tab's own views, shared by the league and game tests. */
object LeagueScreens {
    /**
     * Only the TextViews that shown returns are read, and their texts keep the order shown gives.
     */
    fun texts(root: View) = shown<TextView>(root).map { it.text.toString() }

    /** The game rows the game list shows (laid out as on a phone screen), as "away | home | status | away score | home score". */
    fun rows(screen: Activity) = shown<GameListRowView>(screen.window.decorView.also { root ->
        shown<RecyclerView>(root).filter { it.id == R.id.list }.forEach { laidOut(it) }
    }).map { row ->
        listOf(R.id.topTeamView, R.id.bottomTeamView, R.id.statusView, R.id.topScoreView, R.id.bottomScoreView)
            .joinToString(" | ") { row.findViewById<TextView>(it)!!.text.toString() }
    }

    /** The row of the game whose away team is [away]. */
    fun row(screen: Activity, away: String): GameListRowView = rows(screen).let {
        // rows is called only to lay out the game list so the row views exist; its strings are
        // dropped. startsWith lets a label that carries a record, such as "Detroit 12-2", match
        // "Detroit".
        shown<GameListRowView>(screen.window.decorView).first { it.findViewById<TextView>(R.id.topTeamView)!!.text.startsWith(away) }
    }

    /** Taps the calendar bar's item whose text reads [label] (lines joined by a space); returns the rows then shown. */
    fun chooseDay(league: Activity, label: String): List<String> {
        // The calendar bar is laid out so its item views exist; newlines in an item become spaces
        // and case is ignored, so a two-line item can match a label such as "Week 14".
        val bar = laidOut(league.findViewById<RecyclerView>(R.id.calendarList)!!)
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<CalendarBarItemView>()
            .first { it.text.toString().replace('\n', ' ').equals(label, ignoreCase = true) }.performClick()
        // Settling lets the list reload for the chosen day before rows reads it.
        AppHost.settle(league)
        return rows(league)
    }

    /** The game list's empty-state text, or null when it is not shown. */
    fun emptyText(league: Activity) = shown<EmptyView>(league.window.decorView).firstOrNull()
        ?.findViewById<TextView>(R.id.emptyTextView)?.text?.toString()

    /**
     * Taps the League tab again (it opens the league filter sheet) and chooses the row labelled [labels] (a soccer
     * league: its parent row "Soccer", then its own row in the list that opens under it).
     */
    fun chooseLeague(league: Activity, vararg labels: String) {
        // The first TabBarItemView of the bottom bar is the League tab.
        val bar = league.findViewById<BottomTabBar>(R.id.bottomTabBar)!!
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TabBarItemView>().first().performClick()
        AppHost.settle(league)
        // items walks the whole view tree, because filter rows may sit nested inside other groups;
        // a view that is neither kind yields an empty list.
        fun items(v: View): List<FilterNavItemView> = if (v is FilterNavItemView) listOf(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { items(g.getChildAt(it)) } }.orEmpty()
        // Labels are tapped in order with a settle after each one, because a soccer league's row
        // exists only after its parent row has opened its list.
        labels.forEach { label ->
            items(laidOut(league.findViewById<RecyclerView>(R.id.menuList)!!)).first { it.labelView.text.toString() == label }.performClick()
            AppHost.settle(league)
        }
    }

    /**
     * The league filter the last test chose stays in the app's memory (LeagueFilter's cache) for the JVM: drop it, so the
     * app starts on its default league, as a new process on a fresh install would.
     */
    fun forgetLeagueChoice() = LeagueFilter::class.java.getDeclaredField("cached").apply { isAccessible = true }.set(null, null)

    /** The end of a pull on the game list: the refresh layout calls the listener the list set on it. */
    fun pullToRefresh(league: Activity) {
        val layout = shown<RefreshLayout>(league.window.decorView).first()
        // mListener is the private SwipeRefreshLayout field that holds the listener. Calling
        // onRefresh directly skips the gesture; the cast throws if no listener was set.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Settling lets the reload finish, so the caller's next rows() sees the server's new data.
        AppHost.settle(league)
    }
}
