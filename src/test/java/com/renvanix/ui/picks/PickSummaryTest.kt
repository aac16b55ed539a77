/*
 * Checks that the day's pick summary shows settled results. Two picks are placed over HTTP on one
 * game, and the server then finishes the game. The summary screen, opened for the user and the
 * game's UTC day, must show one loss of the full 30 risk and one win.
 */
package com.renvanix.ui.picks

import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.model.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PickSummaryTest : AppTest() {
    @Test
    fun summaryShowsTheDaysPicksWithTheirResults() {
        val email = "summary@example.com"
        val home = AppHost.newUser(email)
        // picks on game 9004 (Lions at Bills) made from another device: Bills +1.5 for 3 units, the under 52.5 for 1
        val session = AppHost.httpSession(email)
        PickFlow.httpPick(session, 90041, "home", 3)
        PickFlow.httpPick(session, 90043, "home", 1)
        // The final score totals 47, which is under the 52.5 the second pick took.
        AppHost.server.finishGame(9004, 20, 27)

        // opened as the pool screens open it: a user and the game's day
        PickSummaryActivity.open(home, Session.user, PickFlow.gameDay(9004))
        val summary = AppHost.follow(home)
        assertEquals(PickSummaryActivity::class.java, summary.javaClass)

        val shown = AppHost.texts(PickFlow.laidOut(summary.findViewById(R.id.list)!!))
        assertTrue(shown.toString(), shown.any { it.endsWith("Lost $30") })
        assertTrue(shown.toString(), shown.any { it.endsWith("Won $9") })
    }
}
