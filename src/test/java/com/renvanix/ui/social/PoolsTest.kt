/*
 * Covers pools (group competitions) on the Social tab. One test creates a pool through the app,
 * then renames it, adds a picture, invites a friend and deletes it; another lists invites and
 * accepts or declines them; a third ranks members after a settled game. Setup that is not under
 * test, such as hosting pools, accepting invites and linking picks, goes straight to the server
 * over HTTP sessions. Results are checked both on screen and in the server's stored competitions.
 * Dialog buttons are pressed on the most recently shown AlertDialog, so each press must follow the
 * step that opens its dialog.
 */
package com.renvanix.ui.social

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.global.UserListView
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.social.SocialFlow.form
import com.renvanix.ui.social.SocialFlow.userId
import com.renvanix.ui.social.chat.NewChatActivity
import com.renvanix.ui.social.pools.CompetitionActivity
import com.renvanix.ui.social.pools.CompetitionCreateActivity
import com.renvanix.ui.social.pools.CompetitionHelpActivity
import com.renvanix.ui.social.pools.CompetitionInviteDetailView
import com.renvanix.ui.social.pools.CompetitionListFragment
import com.renvanix.ui.social.pools.CompetitionListInviteView
import com.renvanix.ui.social.pools.CompetitionListView
import com.renvanix.ui.social.pools.CompetitionParticipantView
import com.renvanix.ui.social.pools.CompetitionTypeView
import com.renvanix.ui.social.pools.CompetitionUserActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PoolsTest : AppTest() {
    /**
     * Logs in, opens the Social tab and switches its pager to the pools page, returning the tab
     * screen.
     */
    private fun pools(email: String): Activity {
        val social = SocialFlow.openSocialTab(AppHost.logIn(email))
        SocialFlow.select(social, SocialTab.Pools)
        return social
    }

    private fun list(social: Activity) = SocialFlow.page<CompetitionListFragment>(social).requireView()

    /** The invite row of a pool's screen (its accept and decline buttons). */
    private fun invite(pool: Activity) = SocialFlow.rows<CompetitionInviteDetailView>(pool.findViewById(R.id.list)!!).single()

    /**
     * Always the latest dialog shown anywhere, so a check reads whatever dialog the previous step
     * opened.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * Clicks one button of that dialog and settles the given screen, so its server call and redraw
     * finish before anything is asserted.
     */
    private fun press(button: Int, screen: Activity) = dialog().getButton(button).performClick().also { AppHost.settle(screen) }

    /** A pool [host] starts over plain HTTP, inviting [invited]; returns its id. */
    private fun hostPool(host: String, name: String, vararg invited: String): Long {
        // Invitees are sent as a comma-joined list of server ids; the type id and today's start
        // date are the same for every pool hosted here.
        val body = AppHost.http("groupcompetition/create", form("name" to name, "type_id" to 1, "start_date" to LocalDate.now(),
            "invite_user_ids" to invited.joinToString(",") { userId(it).toString() }), AppHost.httpSession(host))
        // The id is the first numeric "id" value the regex finds in the reply; for example a body
        // starting {"id": 42, gives 42.
        return Regex("\"id\"\\s*:\\s*(\\d+)").find(body)!!.groupValues[1].toLong()
    }

    @Test
    fun poolIsCreatedThenRenamedPicturedRulesShownAFriendInvitedAndDeleted() {
        val me = "owen@example.com"
        AppHost.createAccount(me, "Owen Owner")
        AppHost.createAccount("pal@example.com", "Pal Member")
        SocialFlow.friends(me, "pal@example.com")
        val social = pools(me)

        list(social).findViewById<View>(R.id.buttonNewPool)!!.performClick()
        val create = AppHost.settle(social)
        assertEquals(CompetitionCreateActivity::class.java, create.javaClass)
        SocialFlow.rows<CompetitionTypeView>(create.findViewById(R.id.list)!!).first().performClick()
        // The form request is captured before the form screen is followed, because its result has
        // to be handed back to the create screen by hand later.
        val request = shadowOf(create).peekNextStartedActivityForResult().intent
        val formScreen = AppHost.follow(create)
        formScreen.findViewById<EditText>(R.id.nameInput)!!.setText("Office Pool")
        formScreen.findViewById<View>(R.id.buttonCreate)!!.performClick()
        AppHost.settle(formScreen)
        val stored = AppHost.server.state.competitions.values.single { it.name == "Office Pool" }
        // Right after creation the owner is the only member; the friend has not been invited yet.
        assertEquals(setOf(userId(me)), stored.members)
        // Passing the form's result code and intent back to the create screen is what makes it
        // open the new pool.
        shadowOf(create).receiveResult(request, shadowOf(formScreen).resultCode, shadowOf(formScreen).resultIntent)
        val pool = AppHost.settle(create)
        assertEquals(CompetitionActivity::class.java, pool.javaClass)

        // rules: the first tap loads them, the next shows them
        repeat(2) { pool.findViewById<View>(R.id.rulesView)!!.performClick(); AppHost.settle(pool) }
        // The rules text is read from the message of the latest dialog.
        assertEquals("Every pick made in the pool's dates counts. The member with the highest net bankroll at the end wins.", shadowOf(dialog()).message.toString())

        shadowOf(pool).clickMenuItem(R.id.menu_rename)
        // The rename dialog holds exactly one shown EditText; the stored name changes only after
        // the positive press.
        AppHost.shown<EditText>(dialog().window!!.decorView).single().setText("Friday Pool")
        press(DialogInterface.BUTTON_POSITIVE, pool)
        assertEquals("Friday Pool", stored.name)

        // picture: take a photo, the camera answers with its bitmap
        pool.findViewById<View>(R.id.pictureView)!!.performClick()
        // The first item of the picture chooser takes a photo, so the next started activity is the
        // camera request.
        shadowOf(dialog()).clickOnItem(0)
        val camera = shadowOf(pool).nextStartedActivity
        // The camera's answer carries a 40 by 40 bitmap under the "data" extra.
        shadowOf(pool).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)))
        AppHost.settle(pool)
        // The upload is stored under a key that starts with "pool-", the pool's id and a dash, and
        // the pool then holds a picture reference.
        assertTrue(AppHost.server.state.pictures.keys.any { it.startsWith("pool-${stored.id}-") } && stored.picture != null)

        pool.findViewById<View>(R.id.buttonInvite)!!.performClick()
        // The first invite option opens the friend-picking new-chat screen.
        shadowOf(dialog()).clickOnItem(0)
        val invite = AppHost.settle(pool)
        assertEquals(NewChatActivity::class.java, invite.javaClass)
        SocialFlow.rows<UserListView>(invite.findViewById(R.id.list)!!).single().performClick()
        invite.findViewById<View>(R.id.buttonSend)!!.performClick()
        AppHost.settle(invite)
        // Sending the invite makes the friend pending, not a member.
        assertEquals(setOf(userId("pal@example.com")), stored.pending)

        shadowOf(pool).clickMenuItem(R.id.menu_delete)
        press(DialogInterface.BUTTON_POSITIVE, pool)
        // Confirming the delete marks the pool deleted at the server and closes its screen.
        assertTrue(stored.deleted)
        assertTrue(pool.isFinishing)
    }

    @Test
    fun invitesAreListedThenAcceptedOrDeclinedAndHelpOpens() {
        val me = "ivy@example.com"
        AppHost.createAccount(me, "Ivy Invitee")
        AppHost.createAccount("hana@example.com", "Hana Host")
        val beach = hostPool("hana@example.com", "Beach Pool", me)
        val chess = hostPool("hana@example.com", "Chess Pool", me)
        val social = pools(me)

        // Both hosted pools appear as invite rows; their order is not fixed, so the names are
        // sorted before comparing.
        val invites = SocialFlow.rows<CompetitionListInviteView>(list(social))
        assertEquals(listOf("Beach Pool", "Chess Pool"), invites.map { it.findViewById<TextView>(R.id.nameView)!!.text.toString() }.sorted())
        // Rows are told apart by the competition each one holds, so the pool that opens is the one
        // with the matching id.
        invites.first { it.getCompetition()!!.id == beach }.findViewById<View>(R.id.competitionLayout)!!.performClick()
        val first = AppHost.settle(social)
        invite(first).findViewById<View>(R.id.acceptView)!!.performClick()
        // Accepting asks for confirmation; the user becomes a member only after the positive
        // press.
        press(DialogInterface.BUTTON_POSITIVE, first)
        assertTrue(userId(me) in AppHost.server.state.competitions[beach]!!.members)

        invites.first { it.getCompetition()!!.id == chess }.findViewById<View>(R.id.competitionLayout)!!.performClick()
        val second = AppHost.settle(social)
        invite(second).findViewById<View>(R.id.declineView)!!.performClick()
        press(DialogInterface.BUTTON_POSITIVE, second)
        // A confirmed decline records the user as declined and closes the pool screen.
        assertTrue(userId(me) in AppHost.server.state.competitions[chess]!!.declined)
        assertTrue(second.isFinishing)

        list(social).findViewById<View>(R.id.buttonHelp)!!.performClick()
        assertEquals(CompetitionHelpActivity::class.java, AppHost.settle(social).javaClass)
    }

    @Test
    fun participantsAreRankedByNetAndAMembersPicksOpen() {
        val me = "rae@example.com"
        AppHost.createAccount(me, "Rae Ranked")
        AppHost.createAccount("winner@example.com", "Will Winner")
        AppHost.createAccount("loser@example.com", "Lou Loser")
        val id = hostPool("winner@example.com", "Ranked Pool", me, "loser@example.com")
        // Each pair is an account and the side it picks, where a null side means the account only
        // joins. The host is already a member, so only the other accounts accept the invite.
        for ((email, side) in listOf(me to null, "loser@example.com" to "Home", "winner@example.com" to "Away")) {
            val session = AppHost.httpSession(email)
            if (email != "winner@example.com") AppHost.http("groupcompetition/accept_invite", form("group_id" to id), session)
            if (side == null) continue
            // Each picker has exactly one pick at this point, which lets single find the id to
            // link to the pool.
            PickFlow.httpPick(session, 90041, side, 2)
            val pick = AppHost.server.state.picks.values.single { it.userId == userId(email) }.id
            AppHost.http("groupcompetition/link_picks", form("group_id" to id, "pick_ids" to pick), session)
        }
        AppHost.server.finishGame(9004, 20, 27)
        val social = pools(me)

        SocialFlow.rows<CompetitionListView>(list(social)).single().performClick()
        val pool = AppHost.settle(social)
        val rows = SocialFlow.rows<CompetitionParticipantView>(pool.findViewById(R.id.list)!!)
        // Ranked by net, the Away picker comes first and the Home picker last, and the member who
        // joined without a pick sits between them.
        assertEquals(listOf("Will Winner", "Rae Ranked", "Lou Loser"), rows.map { it.findViewById<TextView>(R.id.nameView)!!.text.toString() })
        rows.first().performClick()
        val picks = AppHost.settle(pool)
        assertEquals(CompetitionUserActivity::class.java, picks.javaClass)
        // The member's picks screen shows the first name only.
        assertEquals("Will", picks.findViewById<TextView>(R.id.nameView)!!.text.toString())
    }
}
