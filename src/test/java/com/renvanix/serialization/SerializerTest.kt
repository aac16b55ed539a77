package com.renvanix.serialization

import com.renvanix.model.betting.LineSelection
import com.renvanix.AppTest
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class SerializerTest : AppTest() {
    @Test
    fun datesReadFromEpochMillisOrText() {
        val gson = Serializer.initialize()
        assertEquals(1700000000000L, gson.fromJson("1700000000000", DateTime::class.java).millis)
        assertEquals(DateTime("2026-12-14T18:30:00Z").millis, gson.fromJson("\"2026-12-14T18:30:00Z\"", DateTime::class.java).millis)
        assertEquals(LocalDate(2026, 12, 14), gson.fromJson(gson.toJson(LocalDate(2026, 12, 14)), LocalDate::class.java))
        assertEquals(LineSelection.Away, gson.fromJson(gson.toJson(LineSelection.Away), LineSelection::class.java))
    }
}
