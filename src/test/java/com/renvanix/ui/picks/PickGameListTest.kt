package com.renvanix.ui.picks

import com.renvanix.AppHost
import com.renvanix.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class PickGameListTest : AppTest() {
    @Test
    fun pickTabListsTheGamesWithOpenLines() {
        val list = PickFlow.openPickTab(AppHost.newUser("list@example.com"))
        assertEquals(PickGameListActivity::class.java, list.javaClass)

        // the data file's games in play or to come, both leagues; the finished ones are not offered
        assertEquals(
            setOf("Baltimore @ Philadelphia", "Boston @ Milwaukee", "Detroit @ Buffalo", "New York @ Golden State",
                "Golden State @ Denver", "Kansas City @ San Francisco", "LA Lakers  @ New York", "Philadelphia @ Baltimore"),
            PickFlow.rows(list).map { PickFlow.teams(it) }.toSet())
    }
}
