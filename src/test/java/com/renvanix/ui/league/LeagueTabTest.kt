package com.renvanix.ui.league

import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.ui.league.LeagueScreens.rows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LeagueTabTest : AppTest() {
    /** The default league (NFL) today: Baltimore at Philadelphia is live (quarter and score), Detroit at Buffalo is to come (records, start time). */
    @Test
    fun gameListShowsTodaysLiveAndComingGames() {
        val league = AppHost.newUser()
        assertEquals(LeagueTabActivity::class.java, league.javaClass)
        val today = rows(league)
        assertEquals(today.toString(), 2, today.size)
        assertTrue(today[0], today[0].startsWith("Baltimore | Philadelphia | Q"))
        assertTrue(today[1], today[1].startsWith("Detroit 12-2 | Buffalo 10-4 |"))
    }
}
