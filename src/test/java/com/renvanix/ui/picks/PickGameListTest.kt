package com.renvanix.ui.picks

import com.renvanix.AppHost
import com.renvanix.InstalledApp
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InstalledApp::class])
class PickGameListTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppHost.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = AppHost.server.shutdown()
    }

    @Test
    fun pickTabListsTheGamesWithOpenLines() {
        val list = PickFlow.openPickTab(SignedIn.newUser("list@example.com"))
        assertEquals(PickGameListActivity::class.java, list.javaClass)

        // the data file's games in play or to come, both leagues; the finished ones are not offered
        assertEquals(
            setOf("Baltimore @ Philadelphia", "Boston @ Milwaukee", "Detroit @ Buffalo", "New York @ Golden State",
                "Golden State @ Denver", "Kansas City @ San Francisco", "LA Lakers  @ New York", "Philadelphia @ Baltimore"),
            PickFlow.rows(list).map { PickFlow.teams(it) }.toSet())
    }
}
