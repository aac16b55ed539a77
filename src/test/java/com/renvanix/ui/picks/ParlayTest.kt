/*
 * Builds a three-leg parlay from three games on the Pick tab, removes one leg in the parlay
 * screen's edit mode, and checks that the server stores the remaining two legs with their stake.
 * Legs build up in the app-wide ParlayManager.parlay as each game's parlay button is pressed. The
 * finish button on the last game opens the parlay screen, whose wager and post steps reuse
 * PickFlow.
 */
package com.renvanix.ui.picks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.post.PostCommentActivity
import com.renvanix.util.ParlayManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ParlayTest : AppTest() {
    @Test
    fun parlayWithALegRemovedIsStoredAsOne() {
        val email = "parlay@example.com"
        val list = PickFlow.openPickTab(AppHost.newUser(email))

        // first leg: Bills +1.5 starts the parlay
        val first = PickFlow.openGame(list, "Detroit", "Buffalo")
        PickFlow.chooseLine(first, 90041, "Home")
        first.findViewById<View>(R.id.buttonParlay)!!.performClick()
        // Each press of the parlay button adds the chosen line as a leg, so the count follows the
        // presses.
        assertEquals(1, ParlayManager.parlay!!.legs.size)

        // second leg: Warriors +spread, added to the parlay
        val second = PickFlow.openGame(list, "New York", "Golden State")
        PickFlow.chooseLine(second, 91041, "Home")
        second.findViewById<View>(R.id.buttonParlay)!!.performClick()
        assertEquals(2, ParlayManager.parlay!!.legs.size)

        // third leg: Chiefs to win, then finish the parlay
        val third = PickFlow.openGame(list, "Kansas City", "San Francisco")
        PickFlow.chooseLine(third, 90052, "Away")
        // The finish button adds this third leg and opens the parlay screen in one step.
        third.findViewById<View>(R.id.buttonParlayFinish)!!.performClick()
        val parlay = AppHost.follow(third)
        assertEquals(ParlayActivity::class.java, parlay.javaClass)

        // Edit, remove the NBA leg, Done
        shadowOf(parlay).clickMenuItem(R.id.menu_edit)
        // The leg list is laid out so its rows are bound. Only ParlayLegItemView children are
        // legs, and exactly one of them must start with "NBA" or single throws.
        val legs = PickFlow.laidOut(parlay.findViewById<RecyclerView>(R.id.list)!!)
        (0 until legs.childCount).map { legs.getChildAt(it) }.filterIsInstance<ParlayLegItemView>()
            .single { AppHost.texts(it)[0].startsWith("NBA") }.findViewById<View>(R.id.buttonLegDelete)!!.performClick()
        shadowOf(parlay).clickMenuItem(R.id.menu_done)
        AppHost.idle()
        // Done applies the deletion, so three legs become two.
        assertEquals(2, ParlayManager.parlay!!.legs.size)

        val post = PickFlow.wager(parlay, 2)
        assertEquals(PostCommentActivity::class.java, post.javaClass)
        PickFlow.submit(post, "Two road favourites")

        val account = AppHost.server.state.byEmail(email)!!
        val stored = AppHost.server.state.parlays.values.single { it.userId == account.id }
        // The remaining legs keep the order they were added in, and their sides are stored in
        // lowercase.
        assertEquals(listOf(90041 to "home", 90052 to "away"), stored.legs.map { it.lineId to it.selection })
        // Two units risk 20.
        assertEquals(20, stored.risk)
        assertEquals("Two road favourites", stored.comment)
        assertEquals(1000 - 20, account.bankroll)
    }
}
