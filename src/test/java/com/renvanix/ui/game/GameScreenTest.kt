package com.renvanix.ui.game

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.renvanix.AppHost
import com.renvanix.AppHost.shown
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.global.GameTab
import com.renvanix.ui.league.gamelist.GameListRowDetailView
import com.renvanix.ui.league.gamelist.GameListRowView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameScreenTest : AppTest() {
    /** Today's live NFL game (Baltimore at Philadelphia): its row opens, and the row's matchup button opens the game on its matchup page. */
    @Test
    fun gameRowOpensTheMatchupPageWithBothTeams() {
        val league = AppHost.newUser()
        val row = shown<GameListRowView>(league.window.decorView).first()
        assertTrue(row.findViewById<TextView>(R.id.topTeamView)!!.text.startsWith("Baltimore"))
        row.performClick()
        AppHost.settle(league)
        shown<GameListRowDetailView>(league.window.decorView).single().findViewById<View>(R.id.buttonOdds)!!.performClick()

        val game = AppHost.settle(league)
        assertEquals(GameActivity::class.java, game.javaClass)
        val pager = game.findViewById<ViewPager>(R.id.viewPager)!!
        assertEquals(game.getString(GameTab.MatchUp.label(true)), pager.adapter!!.getPageTitle(pager.currentItem))
        val texts = shown<TextView>(game.window.decorView).map { it.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("BAL", "PHI")))
        assertTrue(texts.toString(), texts.any { it.contains("Baltimore Ravens") } && texts.any { it.contains("Philadelphia Eagles") })
    }
}
