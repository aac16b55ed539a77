/*
 * Registers GameStatusTypeAdapter on a plain Gson and reads single JSON strings into GameStatus.
 * The checks cover letter case, underscore or hyphen, trailing text and unknown words.
 */
package com.renvanix.serialization

import com.google.gson.GsonBuilder
import com.renvanix.model.game.GameStatus
import com.renvanix.serialization.adapter.GameStatusTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameStatusTypeAdapterTest {
    private val gson = GsonBuilder()
        .registerTypeAdapter(GameStatus::class.java, GameStatusTypeAdapter())
        .create()

    /**
     * Quoting the value makes Gson hand the adapter a JSON string token.
     */
    private fun read(value: String) = gson.fromJson("\"$value\"", GameStatus::class.java)

    @Test
    fun readsListedSpellingsAndPrefixesCaseInsensitively() {
        // In_Progress and in-progress both map to InProgress, so case and the separator do not
        // matter.
        assertEquals(GameStatus.InProgress, read("In_Progress"))
        assertEquals(GameStatus.InProgress, read("in-progress"))
        assertEquals(GameStatus.Complete, read("COMPLETE"))
        assertEquals(GameStatus.Halftime, read("halftime"))
        // "delayed: rain" is matched by its prefix.
        assertEquals(GameStatus.Delayed, read("delayed: rain"))
        // The one-l spelling "canceled" still gives Cancelled.
        assertEquals(GameStatus.Cancelled, read("canceled"))
        // An unlisted word falls back to None.
        assertEquals(GameStatus.None, read("tbd"))
    }
}
