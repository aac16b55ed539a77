/*
 * Calls the app's Firebase messaging service directly with data messages and checks what each one
 * does. Routing pushes post a notification on channel_general; its content intent is started
 * through AppHost, and the screen reached must match the payload's type, id and context. A reward
 * message posts nothing, a games message updates the lines on an open pick screen, and a new token
 * is cached and sent to the server. Pushes tied to server actions are built from the last
 * notification the server state recorded for the user, so each must come after the HTTP call that
 * creates it.
 */
package com.renvanix.fcm

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.model.Session
import com.renvanix.persistence.AppCache
import com.renvanix.ui.feeds.DiscussionDetailActivity
import com.renvanix.ui.game.GameActivity
import com.renvanix.ui.league.LeagueTabActivity
import com.renvanix.ui.onsidePlus.OnsidePlusTabActivity
import com.renvanix.ui.picks.PickActivity
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.ui.social.chat.ChatActivity
import com.renvanix.ui.social.pools.CompetitionActivity
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushMessageTest : AppTest() {
    /** A data message handed to the app's messaging service, as Firebase delivers it. */
    private fun deliver(vararg data: Pair<String, String>) = Robolectric.buildService(OnsideFcmService::class.java).create().get()
        .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))

    /**
     * Delivers a message with [text] and the push object [type]/[id]/[context], opens the notification
     * it posted on the app's channel, as the system would, and returns the screen the app routes to.
     */
    private fun openPush(text: String, type: String, id: String = "", context: String = ""): Activity {
        // The object field is JSON built by hand. id and context default to empty, so a type-only
        // payload such as correlatedPicks still carries all three keys.
        deliver("notificationId" to "n-$type", "text" to text, "object" to """{"type":"$type","id":"$id","context":"$context"}""")
        // single fails when the text was posted zero times or more than once, so each text opened
        // in one test must be distinct.
        val posted = posted(text).single()
        assertEquals("channel_general", posted.channelId)
        // savedIntent is the Intent the notification's PendingIntent wraps. It is started through
        // AppHost as a tap would start it, and the settled screen is returned.
        return AppHost.settle(AppHost.start(shadowOf(posted.contentIntent).savedIntent))
    }

    /**
     * Searches every notification the shadow NotificationManager holds, so posts from earlier
     * steps of the same test stay in the list.
     */
    private fun posted(text: String) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        .allNotifications.filter { it.extras.getCharSequence(Notification.EXTRA_TEXT) == text }

    /** The push object of the last notification the server made for [email] (what its push carries). */
    private fun serverPush(email: String): Activity {
        val me = AppHost.server.state.byEmail(email)!!.id
        // last throws when the server has recorded no notification for this user, so the preceding
        // HTTP call must have produced one.
        val n = AppHost.server.state.notifications.last { it.recipientId == me }
        // The server's objectType fills the push object's context slot, and objectId fills its id.
        return openPush(n.text, n.type, n.objectId, n.objectType)
    }

    /**
     * The assertion message is the text sought; the check is a substring match over every text
     * AppHost finds under the decor view.
     */
    private fun shows(screen: Activity, text: String) =
        assertTrue(text, AppHost.texts(screen.window.decorView).any { text in it })

    @Test
    fun notificationOpensTheScreenItsPayloadNames() {
        val email = "pushed@example.com"
        AppHost.newUser(email, "Sam Pushed")
        val meId = AppHost.server.state.byEmail(email)!!.id
        AppHost.createAccount("friend@example.com", "Fran Friend")
        val friend = AppHost.httpSession("friend@example.com")

        // a reward message only refreshes the user: nothing is shown
        deliver("text" to "Your free bankroll is in", "type" to "reward_offer")
        // Here type is a top-level key rather than part of an object JSON as openPush builds it,
        // and no object field is sent at all.
        assertTrue(posted("Your free bankroll is in").isEmpty())

        // a game alert opens that game; an odds alert opens its league on the League tab
        assertEquals(GameActivity::class.java, openPush("Kickoff: Detroit at Buffalo", "gameStart", "9004", "start").javaClass)
        // gameOdds is sent with no context, so the context stays empty.
        assertEquals(LeagueTabActivity::class.java, openPush("Line moved: Detroit at Buffalo", "gameOdds", "9004").javaClass)

        // a follow opens the follower's profile
        AppHost.http("users/me/following", "id=$meId", friend)
        // The follow was made with the friend's session, so the server's notification names the
        // friend, and the profile that opens must show that name.
        serverPush(email).also { assertEquals(ProfileActivity::class.java, it.javaClass); shows(it, "Fran Friend") }

        // a message opens its chat
        AppHost.http("chat/send", "toUserId=$meId&messageText=Lions cover today", friend)
        serverPush(email).also { assertEquals(ChatActivity::class.java, it.javaClass); shows(it, "Lions cover today") }

        // a post that tags the user opens the discussion
        AppHost.http("discussion/create", "comment=Who takes the Bills?&tagged_user_ids=$meId", friend)
        serverPush(email).also { assertEquals(DiscussionDetailActivity::class.java, it.javaClass); shows(it, "Who takes the Bills?") }

        // Today's UTC date is the start_date of both pools created below.
        val today = LocalDate.now(ZoneOffset.UTC)
        // a pool alert opens the pool; an invite (its referral code) opens the pool to join
        AppHost.http("groupcompetition/create", "name=Sunday Pool&type_id=1&start_date=$today&invite_user_ids=$meId", friend)
        // invite_user_ids makes the server record a notification for this user, which serverPush
        // turns into the push.
        serverPush(email).also { assertEquals(CompetitionActivity::class.java, it.javaClass); shows(it, "Sunday Pool") }
        // This pool invites nobody, so no server notification exists. The push is built by hand
        // from its referral code, with invite as the context.
        AppHost.http("groupcompetition/create", "name=Office Pool&type_id=1&start_date=$today", friend)
        val office = AppHost.server.state.competitions.values.single { it.name == "Office Pool" }
        openPush("Join the Office Pool", "group", office.referral, "invite").also { assertEquals(CompetitionActivity::class.java, it.javaClass); shows(it, "Office Pool") }
        // After the invite push is opened, the user's id is in the pool's pending set, so opening
        // an invite does more than show the pool.
        assertTrue(meId in office.pending)

        // new correlated picks open the premium tab (best bets)
        assertEquals(OnsidePlusTabActivity::class.java, openPush("New best bets are in", "correlatedPicks").javaClass)
    }

    @Test
    fun liveOddsMessageUpdatesTheLinesOnAnOpenPickScreen() {
        val list = PickFlow.openPickTab(AppHost.newUser())
        // game 9003 (Ravens at Eagles) is in progress: its in-play spread line is 90034
        val pick = AppHost.settle(PickFlow.openGame(list, "Baltimore", "Philadelphia"))
        assertEquals(PickActivity::class.java, pick.javaClass)
        // Finds the home side's spread button by a tag made of the line id 90034 and Home. The
        // view is looked up again on each call, so the later read sees the updated text.
        fun spread() = pick.findViewById<View>(R.id.pickToggleView)!!.findViewWithTag<TextView>("90034Home")!!.text.toString()
        val before = spread()

        // The payload carries only the changed line, id 90034 with +175 and -205, and no
        // notification text; nothing is posted, and the open screen is expected to update.
        deliver("games" to """[{"gameId":9003,"odds":[{"id":90034,"type":"point_spread","scope":"full","status":"open","misc":"-6.5","aOdds":"+175","bOdds":"-205"}]}]""")
        AppHost.settle(pick)
        // The line must not show +175 beforehand, or the final check would pass without any
        // update.
        assertTrue(before, "+175" !in before)
        assertTrue(spread(), "+175" in spread())
    }

    @Test
    fun newTokenIsStoredAndSentToTheServer() {
        val email = "token@example.com"
        AppHost.newUser(email)
        // A fresh service instance receives the rotated token.
        Robolectric.buildService(OnsideFcmService::class.java).create().get().onNewToken("fcm-token-2")
        val account = AppHost.server.state.byEmail(email)!!
        // The token reaches the server in the background, so the test waits on the server's
        // account rather than checking at once.
        AppHost.until("the token on the server") { account.pushToken == "fcm-token-2" }
        assertEquals("fcm-token-2", account.pushToken)
        // The token is also kept in AppCache, and the session stays active through the change.
        assertEquals("fcm-token-2", AppCache.pushToken)
        assertTrue(Session.isActive)
    }
}
