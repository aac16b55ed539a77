/*
 * Uses the Gson from Serializer.initialize to check its Joda date handling and the LineSelection
 * round trip. It also checks that null or empty input for game states, users and baseball innings
 * reads without an exception.
 */
package com.renvanix.serialization

import com.renvanix.model.betting.LineSelection
import com.renvanix.AppTest
import com.renvanix.model.PBPBaseball
import com.renvanix.model.UserDetail
import com.renvanix.model.game.GameState
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SerializerTest : AppTest() {
    @Test
    fun datesReadFromEpochMillisOrText() {
        val gson = Serializer.initialize()
        // A bare number is read as epoch milliseconds.
        assertEquals(1700000000000L, gson.fromJson("1700000000000", DateTime::class.java).millis)
        // An ISO-8601 text date is compared by millis, so the zone the parsed DateTime carries
        // does not matter.
        assertEquals(DateTime("2026-12-14T18:30:00Z").millis, gson.fromJson("\"2026-12-14T18:30:00Z\"", DateTime::class.java).millis)
        // A LocalDate written by this Gson must read back equal.
        assertEquals(LocalDate(2026, 12, 14), gson.fromJson(gson.toJson(LocalDate(2026, 12, 14)), LocalDate::class.java))
        assertEquals(LineSelection.Away, gson.fromJson(gson.toJson(LineSelection.Away), LineSelection::class.java))
    }

    @Test
    fun absentGameStatesUsersAndInningPlaysRead() {
        val gson = Serializer.initialize()
        // A JSON null gives null for GameState and for UserDetail.
        assertNull(gson.fromJson("null", GameState::class.java))
        assertNull(gson.fromJson("null", UserDetail::class.java))
        // An inning with an empty object yields no sections.
        assertEquals(0, gson.fromJson("""{"innings":{"1":{}}}""", PBPBaseball::class.java).sections.size)
    }
}
