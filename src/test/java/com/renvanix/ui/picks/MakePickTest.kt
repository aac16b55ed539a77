/*
 * Drives the pick-making screens end to end against the test server and checks what the server
 * stored and what the app then shows. Each test signs up a new user through AppHost and walks from
 * the tab screen through the Pick tab, a game, a line and a wager to the post screen, using the
 * shared PickFlow steps. It then reads the server's state by the user's email. Across these tests
 * one unit of confidence risks 10 of the bankroll: 3 units store a risk of 30 against a starting
 * 1000.
 */
package com.renvanix.ui.picks

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.model.Session
import com.renvanix.ui.post.PostCommentActivity
import com.renvanix.ui.social.pools.CompetitionSelectActivity
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MakePickTest : AppTest() {
    @Test
    fun straightPickWithCommentIsStoredAndDebitsTheBankroll() {
        val email = "maker@example.com"
        val home = AppHost.newUser(email)
        val list = PickFlow.openPickTab(home)
        val pick = PickFlow.openGame(list, "Detroit", "Buffalo")
        assertEquals(PickActivity::class.java, pick.javaClass)

        // Bills +1.5 (game 9004's spread line), then a straight pick of 3 units
        PickFlow.straight(pick, 90041, "Home")
        // A straight pick must reveal the wager row first, because PickFlow.wager looks the stake
        // buttons up on this screen.
        assertTrue(pick.findViewById<View>(R.id.bankrollWagerLayout)!!.isShown)
        val post = PickFlow.wager(pick, 3)
        assertEquals(PostCommentActivity::class.java, post.javaClass)

        PickFlow.submit(post, "Bills cover at home")

        // The server account is found by email because the test never sees its id; the single
        // below also fails if the submit stored more than one pick.
        val account = AppHost.server.state.byEmail(email)!!
        val stored = AppHost.server.state.picks.values.single { it.userId == account.id }
        assertEquals(9004L, stored.gameId)
        assertEquals(90041, stored.lineId)
        // The pick screen's tag uses the side "Home", while the server stores the lowercase
        // "home".
        assertEquals("home", stored.selection)
        assertEquals(3, stored.confidence)
        assertEquals(30, stored.risk)
        assertEquals("Bills cover at home", stored.comment)
        assertEquals(1000 - 30, account.bankroll)
        // The app's own session copy must be debited as well as the server account, because the
        // toolbar checked below reads the app's figure.
        assertEquals(970, Session.user.bankroll.total)
        assertTrue(post.isFinishing)

        // back on the tab screen, its toolbar shows the debited bankroll; the profile it opens, the open pick
        AppHost.settle(home)
        val toolbarBankroll = home.findViewById<TextView>(R.id.bankrollAmount)!!.text.toString()
        // This checks with contains rather than equals because the toolbar formats the amount
        // around the digits.
        assertTrue(toolbarBankroll, toolbarBankroll.contains("970"))
        home.findViewById<View>(R.id.toolbarProfileLayout)!!.performClick()
        val profile = AppHost.settle(home)
        assertEquals("1 pick", profile.findViewById<TextView>(R.id.riskPicksView)!!.text.toString())
        // The profile's open risk ends with the stake of 30 placed above.
        assertTrue(profile.findViewById<TextView>(R.id.riskTextView)!!.text.endsWith("$30"))
    }

    @Test
    fun pickCountsInThePoolsLeftTicked() {
        val email = "pools@example.com"
        val home = AppHost.newUser(email)
        // two pools the user started from another device, both taking in the coming games
        val session = AppHost.httpSession(email)
        // Creates a pool over plain HTTP and pulls its numeric id out of the JSON reply with the
        // regex. The window runs from yesterday to sixty days ahead, so the coming games fall
        // inside it. A reply with no "id" makes find return null, and the !! then throws.
        fun pool(name: String, type: Int) = Regex("\"id\"\\s*:\\s*(\\d+)").find(AppHost.http("groupcompetition/create",
            "name=$name&type_id=$type&start_date=${LocalDate.now().minusDays(1)}&end_date=${LocalDate.now().plusDays(60)}", session))!!.groupValues[1].toLong()
        val weekly = pool("Weekly", 1)
        // Only the weekly id is kept, because it is the one pool the pick should end up in.
        pool("Season", 2)

        val pick = PickFlow.openGame(PickFlow.openPickTab(home), "Detroit", "Buffalo")
        PickFlow.chooseLine(pick, 90041, "Home")
        // both pools are ticked at first; the pool picker unticks the season pool
        pick.findViewById<View>(R.id.competitionsLink)!!.performClick()
        val select = AppHost.follow(pick)
        assertEquals(CompetitionSelectActivity::class.java, select.javaClass)
        val rows = PickFlow.laidOut(select.findViewById<RecyclerView>(R.id.list)!!)
        // Keys each row's checkbox by the row's first text, which is the pool name.
        val boxes = (0 until rows.childCount).associate { AppHost.texts(rows.getChildAt(it))[0] to rows.getChildAt(it).findViewById<CheckBox>(R.id.checkBox)!! }
        assertTrue(boxes.getValue("Weekly").isChecked && boxes.getValue("Season").isChecked)
        boxes.getValue("Season").performClick()
        // leaving the picker (back on a phone; here the screen is its task's root, so it finishes as back would)
        select.finish()
        // The finished picker's result is handed to the pick screen by hand; only then does the
        // pools link update its text.
        shadowOf(pick).receiveResult(select.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("Apply to 1 of 2 pools", pick.findViewById<TextView>(R.id.competitionsLink)!!.text.toString())

        pick.findViewById<View>(R.id.buttonStraight)!!.performClick()
        // idle runs pending work so the wager row is up before PickFlow.wager uses it.
        AppHost.idle()
        val post = PickFlow.wager(pick, 1)
        PickFlow.submit(post)

        val account = AppHost.server.state.byEmail(email)!!
        // Only the weekly pool's id is stored, which matches the one box left ticked.
        assertEquals(listOf(weekly), AppHost.server.state.picks.values.single { it.userId == account.id }.competitionIds)
    }

    @Test
    fun pickOverTheBankrollShowsTheServersMessage() {
        val email = "short@example.com"
        val list = PickFlow.openPickTab(AppHost.newUser(email))
        // the bankroll is spent on another device after the app loaded it
        AppHost.server.state.byEmail(email)!!.bankroll = 20

        val pick = PickFlow.openGame(list, "Detroit", "Buffalo")
        PickFlow.straight(pick, 90042, "Away")
        // Five units risk 50 at 10 per unit, which is more than the 20 left.
        val post = PickFlow.wager(pick, 5)
        PickFlow.submit(post)
        AppHost.idle()

        // the app's snackbar, in the screen in front
        val shown = AppHost.texts(OnsideSports.instance.activeActivity!!.window.decorView)
        assertTrue(shown.toString(), "You don't have enough bankroll for this pick" in shown)
        val account = AppHost.server.state.byEmail(email)!!
        // The refused pick neither debits the account nor leaves a stored pick.
        assertEquals(20, account.bankroll)
        assertTrue(AppHost.server.state.picks.values.none { it.userId == account.id })
    }
}
