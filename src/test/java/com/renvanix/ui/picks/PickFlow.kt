/*
 * Collects the UI steps the pick tests repeat: opening the Pick tab, finding and opening a game
 * row, choosing a line side, setting a wager and submitting the post screen. Each step clicks real
 * views, then uses AppHost to run pending work or to return the screen that opened. Calls must
 * follow the screens' order: openPickTab, openGame, chooseLine or straight, wager, submit. gameDay
 * and httpPick reach the test server directly, to read a game's day or make a pick without the UI.
 */
package com.renvanix.ui.picks

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.AppHost
import com.renvanix.R
import com.renvanix.ui.global.BottomTabBar
import com.renvanix.ui.global.TabBarItemView
import com.renvanix.ui.global.WagerLayout
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.robolectric.Shadows.shadowOf

/** The app's own steps of making a pick, shared by the pick tests. */
object PickFlow {
    /** Presses the tab bar's centre Pick button on a tab screen; returns the screen it opens. */
    fun openPickTab(home: Activity): Activity {
        val bar = home.findViewById<BottomTabBar>(R.id.bottomTabBar)!!
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it !is TabBarItemView }.performClick()
        return AppHost.follow(home)
    }

    /** The game rows the Pick tab lists (laid out as on a phone screen). */
    fun rows(list: Activity): List<PickListGameRow> {
        val view = laidOut(list.findViewById<RecyclerView>(R.id.list)!!)
        // Keeps only PickListGameRow children and drops any other kind of row the list holds.
        return (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<PickListGameRow>()
    }

    /** A list laid out on a phone-sized area, so it binds its rows. */
    fun <T : View> laidOut(view: T): T {
        // An exact 1080 by 6000 pixel measure and layout make a RecyclerView bind the rows that
        // fit in that height. Rows past 6000 pixels stay unbound and are not returned by callers
        // that walk the children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 6000)
        return view
    }

    /**
     * Builds "away @ home" from the top and bottom team names, for example "Detroit @ Buffalo".
     * This is the form openGame and the list tests compare against.
     */
    fun teams(row: View) = row.findViewById<TextView>(R.id.topTeamNameView)!!.text.toString() + " @ " +
        row.findViewById<TextView>(R.id.bottomTeamNameView)!!.text.toString()

    /** Taps the row of the game between [away] and [home] on the Pick tab; returns the screen it opens. */
    fun openGame(list: Activity, away: String, home: String): Activity {
        // first throws if no bound row matches the pair.
        rows(list).first { teams(it) == "$away @ $home" }.performClick()
        return AppHost.follow(list)
    }

    /** Taps the button of one side of a line on the pick screen (tag: line id + side). */
    fun chooseLine(pick: Activity, lineId: Long, side: String) {
        // The side buttons are tagged with the line id and side joined together: 90041 and "Home"
        // give the tag "90041Home". The side's case must match the tag.
        pick.findViewById<View>(R.id.pickToggleView)!!.findViewWithTag<View>("$lineId$side")!!.performClick()
        AppHost.idle()
    }

    /** Chooses one side of a line and goes on to a straight pick (the wager shows). */
    fun straight(pick: Activity, lineId: Long, side: String) {
        chooseLine(pick, lineId, side)
        pick.findViewById<View>(R.id.buttonStraight)!!.performClick()
        AppHost.idle()
    }

    /** Sets the wager to [stars] units and confirms it; returns the screen that opens. */
    fun wager(screen: Activity, stars: Int): Activity {
        val wager = screen.findViewById<WagerLayout>(R.id.wagerLayout)!!
        // stars counts from 1, so 3 clicks the third stake button, at index 2.
        wager.getChildAt(stars - 1).performClick()
        screen.findViewById<View>(R.id.buttonWagerConfirm)!!.performClick()
        return AppHost.follow(screen)
    }

    /** Writes [comment] (if any) on the post screen and submits it; returns the screen in front after. */
    fun submit(post: Activity, comment: String? = null): Activity {
        // With no comment, the field is left as the screen filled it.
        if (comment != null) post.findViewById<android.widget.EditText>(R.id.commentInput)!!.setText(comment)
        post.findViewById<View>(R.id.submitButton)!!.performClick()
        return AppHost.follow(post)
    }

    /** Hands each finished screen of [chain] (opener first) its result to the screen that opened it, as Android does going back. */
    fun returnResults(vararg chain: Activity) = chain.toList().zipWithNext().reversed().forEach { (opener, opened) ->
        if (opened.isFinishing) shadowOf(opener).receiveResult(opened.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
    }

    /** The day game [id] is on, as the server files picks by it (UTC): a game four hours away may be on tomorrow. */
    fun gameDay(id: Long): LocalDate = AppHost.server.data.let { LocalDate(it.start(it.games[id]!!), DateTimeZone.UTC) }

    /** A pick made over plain HTTP in [session] (POST users/me/picks, a form). */
    fun httpPick(session: String, lineId: Long, side: String, units: Int) =
        AppHost.http("users/me/picks", "line_id=$lineId&line_selection=$side&confidence=$units", session)
}
