package com.renvanix.ui.picks

import com.renvanix.AppHost
import com.renvanix.InstalledApp
import com.renvanix.R
import com.renvanix.model.Session
import org.joda.time.LocalDate
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InstalledApp::class])
class PickSummaryTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppHost.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = AppHost.server.shutdown()
    }

    @Test
    fun summaryShowsTheDaysPicksWithTheirResults() {
        val email = "summary@example.com"
        val home = SignedIn.newUser(email)
        // picks on game 9004 (Lions at Bills) made from another device: Bills +1.5 for 3 units, the under 52.5 for 1
        val session = SignedIn.httpSession(email)
        SignedIn.httpPick(session, 90041, "home", 3)
        SignedIn.httpPick(session, 90043, "home", 1)
        AppHost.server.finishGame(9004, 20, 27)

        // opened as the pool screens open it: a user and a day
        PickSummaryActivity.open(home, Session.user, LocalDate.now())
        val summary = AppHost.follow(home)
        assertEquals(PickSummaryActivity::class.java, summary.javaClass)

        val shown = PickFlow.texts(PickFlow.laidOut(summary.findViewById(R.id.list)!!))
        assertTrue(shown.toString(), shown.any { it.endsWith("Lost $30") })
        assertTrue(shown.toString(), shown.any { it.endsWith("Won $9") })
    }
}
