package com.renvanix.ui.league

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.renvanix.AppHost.shown
import com.renvanix.R
import com.renvanix.ui.league.gamelist.GameListRowView

/** Finding and pressing the league tab's own views, shared by the league and game tests. */
object LeagueScreens {
    fun texts(root: View) = shown<TextView>(root).map { it.text.toString() }

    /** The game rows the game list shows, as "away | home | status". */
    fun rows(screen: Activity) = shown<GameListRowView>(screen.window.decorView).map { row ->
        listOf(R.id.topTeamView, R.id.bottomTeamView, R.id.statusView, R.id.topScoreView, R.id.bottomScoreView)
            .joinToString(" | ") { row.findViewById<TextView>(it)!!.text.toString() }
    }
}
