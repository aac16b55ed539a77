package com.renvanix.ui.auth

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.facebook.FacebookActivity
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.request.LoginRequest
import com.renvanix.api.request.LoginSource
import com.renvanix.application.OnsideSports
import com.renvanix.model.Session
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.sqlite.UserAccountDataSource
import com.renvanix.ui.global.OSWheelPicker
import com.renvanix.ui.global.WaitDialog
import com.renvanix.ui.league.LeagueTabActivity
import com.renvanix.ui.location.EnterLocationActivity
import com.renvanix.ui.nux.NuxActivity
import com.renvanix.ui.profile.ChangePasswordActivity
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.ui.settings.SettingsActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class AuthTest : AppTest() {
    /** The app keeps its signed-in user in memory; the next test starts signed out, as a fresh install does. */
    @After
    fun signOut() = Session.logout()

    /** From onboarding to the auth screen, on the sign-up page or (with [login]) the log-in page. */
    private fun authScreen(login: Boolean = false): AuthActivity {
        // frames advance only with the clock: the tabs' repeating coach-mark pulse
        ShadowChoreographer.setPaused(true)
        val nux = AppHost.launch()
        nux.findViewById<View>(if (login) R.id.loginLink else R.id.getStartedButton)!!.performClick()
        return AppHost.follow(nux) as AuthActivity
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    private fun Activity.press(id: Int): Activity {
        findViewById<View>(id)!!.performClick()
        return AppHost.follow(this)
    }

    /** The tab screen's toolbar avatar opens the user's own profile. */
    private fun Activity.toProfile() = press(R.id.toolbarProfileLayout) as ProfileActivity

    /** Presses [id] and lets the app run until it starts its next screen; returns that screen's class without opening it. */
    private fun Activity.pressForNext(id: Int): String {
        findViewById<View>(id)!!.performClick()
        return AppHost.await("the screen after ${resources.getResourceEntryName(id)}") { shadowOf(this).nextStartedActivity?.component?.className }
    }

    /** The message of the last alert the app showed. */
    private fun alert() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /** The texts of the snackbars shown in the screen, once [text] is among them (the server's answer can come late). */
    private fun Activity.snacks(text: String): List<String> {
        AppHost.until("the snackbar '$text'") {
            // The clock moves on too, so a snackbar still showing can animate out and let the next one in.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            text in snacks()
        }
        return snacks()
    }

    /** The texts of the snackbars shown in the screen's coordinator layout. */
    private fun Activity.snacks(): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v.id == R.id.snackbar_text) texts += (v as TextView).text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(window.decorView)
        return texts
    }

    private fun signUpOnServer(email: String, password: String, name: String) {
        val form = mapOf("email" to email, "password" to password, "fullname" to name)
            .entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }
        val conn = URL(System.getProperty("renvanix.api.url") + "users").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(200, conn.responseCode)
    }

    @Test
    fun signUpCreatesTheAccountThenAsksForTheStateThenOpensTheTabs() {
        val auth = authScreen()
        auth.type(R.id.createNameInput, "Ann Lee")
        auth.type(R.id.createEmailInput, "ann@example.com")
        auth.type(R.id.createPasswordInput, "secret1")
        val location = auth.press(R.id.createProfileSubmit) as EnterLocationActivity

        val account = AppHost.server.state.byEmail("ann@example.com")!!
        assertEquals("Ann Lee", account.name)
        assertEquals(account.id, Session.userId)

        location.findViewById<OSWheelPicker>(R.id.states_picker)!!.scrollToValue("Texas")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(LeagueTabActivity::class.java.name, location.pressForNext(R.id.save_location))
        // The app saves it in the background (EnterLocationViewModel's GlobalScope): in its cache, then on the user.
        AppHost.until("the state in the app and on the server") { AppCache.userLocationState != null && account.locationState != null }
        assertEquals("Texas", AppCache.userLocationState)
        assertEquals("Texas", account.locationState)
    }

    @Test
    fun signUpWithAnEmptyFieldABadOrATakenEmailShowsTheErrorAndCreatesNothing() {
        signUpOnServer("taken@example.com", "secret1", "Tom Taken")
        val accounts = AppHost.server.state.accounts.size
        val auth = authScreen()

        auth.type(R.id.createEmailInput, "new@example.com")
        auth.type(R.id.createPasswordInput, "secret1")
        assertEquals(auth, auth.press(R.id.createProfileSubmit))
        assertEquals("Please enter your name", alert())

        auth.type(R.id.createNameInput, "Nina New")
        auth.type(R.id.createEmailInput, "nina.example.com")
        auth.press(R.id.createProfileSubmit)
        val invalid = auth.getString(R.string.invalidemail_lbl)
        assertTrue(auth.snacks().toString(), invalid in auth.snacks(invalid))

        auth.type(R.id.createEmailInput, "taken@example.com")
        assertEquals(auth, auth.press(R.id.createProfileSubmit))
        val taken = "An account with this e-mail already exists"
        assertTrue(auth.snacks().toString(), taken in auth.snacks(taken))

        assertEquals(accounts, AppHost.server.state.accounts.size)
        assertEquals("Tom Taken", AppHost.server.state.byEmail("taken@example.com")!!.name)
    }

    @Test
    fun logInOpensTheTabsWithThatUsersBankrollAndProfileAndAWrongPasswordStays() {
        AppHost.createAccount("bo@example.com", "Bo Banks")
        AppHost.server.state.byEmail("bo@example.com")!!.bankroll = 2345
        val auth = authScreen(login = true)
        auth.type(R.id.loginEmailInput, "bo@example.com")
        auth.type(R.id.loginPasswordInput, "wrong-password")
        assertEquals(auth, auth.press(R.id.loginSubmit))
        assertEquals(auth.getString(R.string.popup_incorrectcredentials_lbl), alert())

        val tabs = AppHost.logIn("bo@example.com")
        assertEquals(LeagueTabActivity::class.java, tabs.javaClass)
        assertEquals(AppHost.server.state.byEmail("bo@example.com")!!.id, Session.userId)
        // the toolbar shows the user's bankroll, and its avatar opens the user's own profile
        assertEquals("\$2,345", tabs.findViewById<TextView>(R.id.bankrollAmount)!!.text.toString())
        assertEquals("Bo Banks", tabs.toProfile().findViewById<TextView>(R.id.titleTextView)!!.text.toString())
    }

    @Test
    fun guestLogInMakesAnAnonymousAccountThatIsSentToSignUpForItsProfilePicture() {
        val next = authScreen().press(R.id.guestButton)

        assertEquals(EnterLocationActivity::class.java, next.javaClass)
        val account = AppHost.server.state.accounts[Session.userId]!!
        assertTrue(account.anonymous)
        assertNull(account.email)
        assertTrue(Session.isAnonymous)

        // a screen that needs a real account (the profile picture) sends the guest to sign up
        next.findViewById<OSWheelPicker>(R.id.states_picker)!!.scrollToValue("Texas")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val profile = next.press(R.id.save_location).toProfile()
        profile.findViewById<View>(R.id.userIcon)!!.performClick()
        val signUp = shadowOf(profile).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, signUp.component!!.className)
        assertTrue(signUp.getBooleanExtra("for_anon", false))
    }

    /**
     * The app never shows its Reset page (no code makes it visible): the pin the server sends signs in as a
     * temporary password, the login says reset, and the tabs open the change-password screen.
     */
    @Test
    fun forgotPasswordPinSignsInToChangeThePasswordAndTheOldOneStopsWorking() {
        signUpOnServer("cy@example.com", "secret1", "Cy Reset")
        val auth = authScreen(login = true)
        auth.press(R.id.forgotPasswordLink)
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.forgotPage)!!.visibility)
        auth.type(R.id.forgotEmailInput, "cy@example.com")
        auth.press(R.id.forgotSubmit)

        val pin = AppHost.server.resetPinFor("cy@example.com")!!
        assertTrue(pin.matches(Regex("\\d{6}")))
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.loginPage)!!.visibility)
        assertEquals("cy@example.com", auth.findViewById<EditText>(R.id.loginEmailInput)!!.text.toString())

        auth.type(R.id.loginPasswordInput, pin)
        val change = auth.press(R.id.loginSubmit) as ChangePasswordActivity
        assertEquals("Temp Password", change.findViewById<TextView>(R.id.currentLabel)!!.text.toString())
        change.type(R.id.currentInput, pin)
        change.type(R.id.passwordInput, "newpass1")
        change.type(R.id.repeatInput, "newpass1")
        change.press(R.id.buttonSave)

        // signed in again with the new password, the reset done
        assertTrue(change.isFinishing)
        assertFalse(OnsideSports.instance.isUsingResetPassword)
        val account = AppHost.server.state.byEmail("cy@example.com")!!
        assertEquals(account.id, AppHost.server.state.sessions[Session.sessionId!!])
        runBlocking {
            assertEquals(401, ApiClient.login(LoginRequest(LoginSource.email), "cy@example.com", "secret1").code())
            assertEquals(200, ApiClient.login(LoginRequest(LoginSource.email), "cy@example.com", "newpass1").code())
        }
    }

    @Test
    fun logOutFromSettingsClearsTheSessionAndTheAccountAndTheNextStartAsksToSignIn() {
        val tabs = AppHost.newUser("lou@example.com", "Lou Out")
        val session = Session.sessionId!!
        val user = Session.userId
        val settings = tabs.toProfile().press(R.id.settingsIcon) as SettingsActivity
        settings.findViewById<View>(R.id.buttonLogout)!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // the confirmation runs as time passes; the log-out then restarts the app from its splash
        AppHost.idle()
        val next = AppHost.follow(AppHost.follow(settings))

        assertFalse(session in AppHost.server.state.sessions)
        assertFalse(Session.hasLoggedInAccount)
        // the user's stored account is no longer the active one
        assertTrue(UserAccountDataSource.getActiveAccount()?.id != user)
        // onboarding or the auth screen, as the stored state decides: either asks to sign in
        assertTrue(next.javaClass.name, next is NuxActivity || next is AuthActivity)
    }

    @Test
    fun facebookGoogleAndTwitterButtonsStartTheirSignInAndTheAppShowsWhereItFails() {
        val auth = authScreen(login = true)
        // Facebook: the SDK opens its sign-in screen
        auth.findViewById<View>(R.id.loginFacebook)!!.performClick()
        assertEquals(FacebookActivity::class.java.name, shadowOf(auth).nextStartedActivityForResult.intent.component!!.className)

        // Google: the SDK's sign-in screen runs and fails here (no Play services); its result goes back to the app
        auth.findViewById<View>(R.id.loginGoogle)!!.performClick()
        val google = shadowOf(auth).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        val hub = Robolectric.buildActivity(Class.forName(google.component!!.className) as Class<Activity>, google).setup()
        val result = shadowOf(hub.get())
        assertTrue(hub.get().isFinishing)
        // it finishes and the app's screen comes back with its result
        hub.pause().stop().destroy()
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(auth)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(auth)
        shadowOf(auth).receiveResult(google, result.resultCode, result.resultIntent)
        val googleError = "Sorry, there was an issue with Google login"
        assertTrue(auth.snacks().toString(), googleError in auth.snacks(googleError))
        // the wait dialog shown when the button was pressed is closed with it
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<WaitDialog>().none { it.isShowing })

        // Twitter (stand-in): authorization fails
        auth.findViewById<View>(R.id.loginTwitter)!!.performClick()
        val twitterError = "Sorry, there was an issue with Twitter login"
        assertTrue(auth.snacks().toString(), twitterError in auth.snacks(twitterError))
    }
}
