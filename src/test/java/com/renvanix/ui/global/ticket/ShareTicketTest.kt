/*
 * Drives a pick ticket's share button from start to finish. A user's pick is placed over HTTP, its
 * game is finished on the test server, the day's pick summary is opened, and the first ticket's
 * share button is pressed. The test then reads the chooser intent the screen started. It resolves
 * that intent's stream URI through the content resolver, so it checks both the shape of the intent
 * and the provider's answers: type, display name and a size above zero.
 */
package com.renvanix.ui.global.ticket

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.model.Session
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.picks.PickSummaryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The image is drawn as on a device (native graphics): the share image clips what lies outside it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTicketTest : AppTest() {
    @Test
    fun pickTicketIsDrawnToAnImageAndSharedThroughTheFileProvider() {
        val email = "sharer@example.com"
        // The same email is used for the HTTP session below, so the pick placed there belongs to
        // the user whose screens are opened here.
        val home = AppHost.newUser(email)
        // Bills +1.5 on game 9004 for 3 units, made from another device; the game ends 20-27
        PickFlow.httpPick(AppHost.httpSession(email), 90041, "home", 3)
        AppHost.server.finishGame(9004, 20, 27)

        // the picks of the game's day, opened as the pool screens open them: each game's picks on a ticket with its share button
        PickSummaryActivity.open(home, Session.user, PickFlow.gameDay(9004))
        val summary = AppHost.follow(home)
        // The list is laid out first so its rows exist as views, and first() takes the ticket of
        // the one game picked.
        val ticket = AppHost.shown<TicketView>(PickFlow.laidOut(summary.findViewById<RecyclerView>(R.id.list)!!)).first()
        ticket.findViewById<View>(R.id.ticketShare)!!.performClick()

        // The share goes through a chooser, so the send intent to check is the chooser's
        // EXTRA_INTENT, not the started intent itself.
        val chooser = shadowOf(summary).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.renvanix.provider", image.authority)
        // the receiving app finds the drawn ticket through the provider: a PNG file of the pick
        assertEquals("image/png", summary.contentResolver.getType(image))
        // A null projection asks for every column, and a SIZE above zero shows the PNG was
        // actually written, not just named.
        summary.contentResolver.query(image, null, null, null, null)!!.use {
            it.moveToFirst()
            assertTrue(it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)).startsWith("onside-sports-pick-"))
            assertTrue(it.getLong(it.getColumnIndex(OpenableColumns.SIZE)) > 0)
        }
    }
}
