package com.renvanix.ui.picks

import android.view.View
import android.widget.EditText
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.model.Session
import com.renvanix.ui.post.PostCommentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MakePickTest : AppTest() {
    @Test
    fun straightPickWithCommentIsStoredAndDebitsTheBankroll() {
        val email = "maker@example.com"
        val list = PickFlow.openPickTab(AppHost.newUser(email))
        val pick = PickFlow.openGame(list, "Detroit", "Buffalo")
        assertEquals(PickActivity::class.java, pick.javaClass)

        // Bills +1.5 (game 9004's spread line), then a straight pick of 3 units
        PickFlow.chooseLine(pick, 90041, "Home")
        pick.findViewById<View>(R.id.buttonStraight)!!.performClick()
        AppHost.idle()
        assertTrue(pick.findViewById<View>(R.id.bankrollWagerLayout)!!.isShown)
        val post = PickFlow.wager(pick, 3)
        assertEquals(PostCommentActivity::class.java, post.javaClass)

        post.findViewById<EditText>(R.id.commentInput)!!.setText("Bills cover at home")
        post.findViewById<View>(R.id.submitButton)!!.performClick()
        AppHost.follow(post)

        val account = AppHost.server.state.byEmail(email)!!
        val stored = AppHost.server.state.picks.values.single { it.userId == account.id }
        assertEquals(9004L, stored.gameId)
        assertEquals(90041, stored.lineId)
        assertEquals("home", stored.selection)
        assertEquals(3, stored.confidence)
        assertEquals(30, stored.risk)
        assertEquals("Bills cover at home", stored.comment)
        assertEquals(1000 - 30, account.bankroll)
        assertEquals(970, Session.user.bankroll.total)
        assertTrue(post.isFinishing)
    }

    @Test
    fun pickOverTheBankrollShowsTheServersMessage() {
        val email = "short@example.com"
        val list = PickFlow.openPickTab(AppHost.newUser(email))
        // the bankroll is spent on another device after the app loaded it
        AppHost.server.state.byEmail(email)!!.bankroll = 20

        val pick = PickFlow.openGame(list, "Detroit", "Buffalo")
        PickFlow.chooseLine(pick, 90042, "Away")
        pick.findViewById<View>(R.id.buttonStraight)!!.performClick()
        AppHost.idle()
        val post = PickFlow.wager(pick, 5)
        post.findViewById<View>(R.id.submitButton)!!.performClick()
        AppHost.follow(post)
        AppHost.idle()

        // the app's snackbar, in the screen in front
        val shown = AppHost.texts(OnsideSports.instance.activeActivity!!.window.decorView)
        assertTrue(shown.toString(), "You don't have enough bankroll for this pick" in shown)
        val account = AppHost.server.state.byEmail(email)!!
        assertEquals(20, account.bankroll)
        assertTrue(AppHost.server.state.picks.values.none { it.userId == account.id })
    }
}
