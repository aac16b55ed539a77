package com.renvanix.ui.league

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvanix.R
import com.renvanix.ui.league.gamelist.GameListRowView

/** Finding and pressing the league tab's own views, shared by the league and game tests. */
object LeagueScreens {
    /** Every shown view of type [T] under [root]. */
    inline fun <reified T : View> shown(root: View): List<T> = shownViews(root).filterIsInstance<T>()

    fun shownViews(root: View): List<View> {
        val found = mutableListOf<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            found += v
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        return found
    }

    fun texts(root: View) = shown<TextView>(root).map { it.text.toString() }

    /** The game rows the game list shows, as "away | home | status". */
    fun rows(screen: Activity) = shown<GameListRowView>(screen.window.decorView).map { row ->
        listOf(R.id.topTeamView, R.id.bottomTeamView, R.id.statusView, R.id.topScoreView, R.id.bottomScoreView)
            .joinToString(" | ") { row.findViewById<TextView>(it)!!.text.toString() }
    }
}
