/*
 * Walks the settings screens reached from the toolbar avatar and the profile's settings icon,
 * checking what the server stores and what the app shows or starts. Links that leave the app are
 * not followed: press clicks a view and returns the intent Robolectric recorded. The test then
 * inspects that intent or starts it itself through AppHost.start. Screens that save on exit are
 * closed with leave, which drives pause, stop and destroy so their exit code runs before the
 * server is checked.
 */
package com.renvanix.ui.settings

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.activities.WebViewActivity
import com.renvanix.ui.location.EnterLocationActivity
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.profile.EditProfileActivity
import com.renvanix.ui.profile.NotificationActivity
import com.renvanix.ui.social.pools.CompetitionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    /** Settings as the user reaches them: toolbar avatar, then the profile's settings icon. */
    private fun settings(home: Activity): Activity {
        home.findViewById<View>(R.id.toolbarProfileLayout)!!.performClick()
        // Each call opens a new profile and settings screen from home, so the odds test can go
        // round three times.
        val profile = AppHost.settle(home)
        profile.findViewById<View>(R.id.settingsIcon)!!.performClick()
        return AppHost.settle(profile).also { assertEquals(SettingsActivity::class.java, it.javaClass) }
    }

    private fun press(screen: Activity, id: Int): Intent {
        screen.findViewById<View>(id)!!.performClick()
        AppHost.idle()
        // Returns the intent the click asked to start, as Robolectric recorded it.
        return shadowOf(screen).nextStartedActivity
    }

    private fun decor(screen: Activity) = AppHost.texts(screen.window.decorView)

    /** The user leaves [screen] (back): it pauses, stops and is destroyed. */
    private fun leave(screen: Activity) = Instrumentation().run {
        // finish alone does not run the lifecycle callbacks here, so they are called by hand in
        // Android's order.
        screen.finish(); callActivityOnPause(screen); callActivityOnStop(screen); callActivityOnDestroy(screen) }

    @Test
    fun oddsFormatChangesHowLinesShow() {
        val home = AppHost.newUser("odds@example.com")
        // the lines of Detroit @ Buffalo on its pick screen, in each format the settings offer
        val shown = (1..3).map { format ->
            val settings = settings(home)
            settings.findViewById<Spinner>(R.id.oddsFormat)!!.setSelection(format)
            AppHost.idle()
            settings.finish()
            val pick = PickFlow.openGame(PickFlow.openPickTab(home), "Detroit", "Buffalo")
            AppHost.texts(pick.findViewById(R.id.pickToggleView)!!).filter { it.isNotBlank() }.also { pick.finish() }
        }
        // An American price is a sign followed by three digits, such as -110.
        val american = Regex("[+-]\\d{3}")
        // The three rounds are taken in selection order: 1 is decimal, 2 is fractional and 3 is
        // American.
        val (decimal, fractional, us) = shown.map { it.joinToString(" ") }
        // Decimal odds show a number such as 1.91, and fractional odds a slash such as 10/11;
        // neither may show an American price.
        assertTrue(decimal, !american.containsMatchIn(decimal) && Regex("\\d\\.\\d\\d").containsMatchIn(decimal))
        assertTrue(fractional, !american.containsMatchIn(fractional) && Regex("\\d/\\d").containsMatchIn(fractional))
        assertTrue(us, american.containsMatchIn(us))
    }

    @Test
    fun settingsOpenLocationTermsPrivacyFeedbackAndPurchases() {
        val settings = settings(AppHost.newUser("links@example.com"))
        // The location row only starts the location screen, and its class name is read from the
        // recorded intent.
        assertEquals(EnterLocationActivity::class.java.name, press(settings, R.id.userLocation).component!!.className)
        settings.findViewById<View>(R.id.buttonPurchases)!!.performClick()
        AppHost.settle(settings)
        // restore purchases: Play (the billing stand-in) holds none for the user, the app says so and verifies nothing
        assertTrue("No purchases found" in decor(settings))
        assertTrue(AppHost.server.state.byEmail("links@example.com")!!.subscriptions.isEmpty())
        for ((button, url) in listOf(R.id.buttonTerms to "http://www.vendor.example/terms/inapp", R.id.buttonPrivacy to "http://www.vendor.example/privacy/inapp")) {
            // Each link's intent is started by hand, and the web view's last loaded URL is
            // compared with the expected one.
            val web = AppHost.start(press(settings, button))
            assertEquals(WebViewActivity::class.java, web.javaClass)
            assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            web.finish()
        }
        // The feedback button records a chooser whose EXTRA_INTENT wraps the mail intent.
        val mail = press(settings, R.id.buttonFeedback).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to "mailto:", mail.action to mail.dataString)
        // The recipient comes from the feedback_email_to string resource.
        assertEquals(listOf(settings.getString(R.string.feedback_email_to)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun editProfileSavesNameAndEmailAndRefusesABadEmail() {
        val settings = settings(AppHost.newUser("edit@example.com", "Ed Old"))
        settings.findViewById<View>(R.id.buttonProfile)!!.performClick()
        val edit = AppHost.settle(settings)
        assertEquals(EditProfileActivity::class.java, edit.javaClass)
        val account = AppHost.server.state.byEmail("edit@example.com")!!

        edit.findViewById<EditText>(R.id.emailInput)!!.setText("not-an-email")
        edit.findViewById<View>(R.id.saveSubmit)!!.performClick()
        AppHost.settle(edit)
        // refused by the app's own check
        assertTrue("Please enter a valid email address." in decor(edit))
        assertEquals("edit@example.com", account.email)
        assertTrue(!edit.isFinishing)

        edit.findViewById<EditText>(R.id.nameInput)!!.setText("Ed New")
        edit.findViewById<EditText>(R.id.emailInput)!!.setText("ed.new@example.com")
        edit.findViewById<View>(R.id.saveSubmit)!!.performClick()
        AppHost.settle(edit)
        // A valid save updates both fields on the server account and closes the screen.
        assertEquals("Ed New" to "ed.new@example.com", account.name to account.email)
        assertTrue(edit.isFinishing)
    }

    /** The switches of the push settings screen, by label. */
    private fun switches(push: Activity) = AppHost.shown<PushNotificationSettingView>(push.window.decorView).associate {
        it.findViewById<android.widget.TextView>(R.id.labelView)!!.text.toString() to it.findViewById<SwitchCompat>(R.id.switchView)!! }

    @Test
    fun pushSettingsSavedAndShownAgain() {
        val settings = settings(AppHost.newUser("push@example.com"))
        settings.findViewById<View>(R.id.buttonPush)!!.performClick()
        val push = AppHost.settle(settings)
        // The defaults are New Followers on and NFL off.
        assertEquals(true to false, switches(push).let { it.getValue("New Followers").isChecked to it.getValue("NFL").isChecked })
        switches(push).getValue("New Followers").performClick()
        switches(push).getValue("NFL").performClick()
        // The choices reach the server only once the screen is left.
        leave(push)
        AppHost.settle(settings)
        val account = AppHost.server.state.byEmail("push@example.com")!!
        // Turning New Followers off adds "follow" to the account's no-push values, and turning NFL
        // on sets the correlatedPicks NFL flag to true.
        assertEquals(listOf("follow"), account.noPushValues)
        assertEquals(true, account.alerts.getAsJsonObject("correlatedPicks").get("NFL").asBoolean)

        settings.findViewById<View>(R.id.buttonPush)!!.performClick()
        val again = AppHost.settle(settings)
        // Opened again, the screen shows the saved choices.
        assertEquals(false to true, switches(again).let { it.getValue("New Followers").isChecked to it.getValue("NFL").isChecked })
    }

    @Test
    fun notificationsFromTheToolbarListFollowsCommentsAndMessages() {
        val email = "nora@example.com"
        val home = AppHost.newUser(email, "Nora Note")
        val me = AppHost.server.state.byEmail(email)!!
        AppHost.createAccount("otto@example.com", "Otto Other")
        val otto = AppHost.httpSession("otto@example.com")
        AppHost.http("relationship/follow", "id=${me.id}&type=user", otto)
        val post = AppHost.http("discussion/create", "comment=Who+wins+tonight", AppHost.httpSession(email))
        // The post id is a quoted string in the reply, unlike the pool's numeric id, so the regex
        // captures the text between the quotes.
        val postId = Regex("\"id\"\\s*:\\s*\"([^\"]+)\"").find(post)!!.groupValues[1]
        AppHost.http("comment/create", "discussion_id=$postId&comment=Buffalo", otto)
        // The four events happen in the order follow, comment, message, invite.
        AppHost.http("chat/send", "toUserId=${me.id}&messageText=Hi+Nora", otto)
        AppHost.http("groupcompetition/create", "name=Otto+Pool&start_date=${java.time.LocalDate.now()}&invite_user_ids=${me.id}", otto)

        home.findViewById<View>(R.id.toolbarNotificationLayout)!!.performClick()
        val notes = AppHost.settle(home)
        assertEquals(NotificationActivity::class.java, notes.javaClass)
        val rows = PickFlow.laidOut(notes.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.notificationList)!!)
        // Rows show newest first, so the invite made last is at the top. Index 1 of each row's
        // texts is its message line.
        assertEquals(listOf("Otto Other invited you to Otto Pool", "Otto Other: Hi Nora", "Otto Other commented on your post", "Otto Other started following you"),
            (0 until rows.childCount).map { AppHost.texts(rows.getChildAt(it))[1] })
        rows.getChildAt(0).performClick()  // the pool invitation
        assertEquals(CompetitionActivity::class.java.name,
            AppHost.await("the pool screen") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className })
        leave(notes)
        AppHost.settle(home)
        // Leaving the notifications screen marks every one of the user's notifications as read on
        // the server.
        assertTrue(AppHost.server.state.notifications.filter { it.recipientId == me.id }.all { it.read })
    }
}
