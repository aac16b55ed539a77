/*
 * Checks where a cold launch lands in three states: no account, a freshly signed-up and logged-in
 * account, and a server that has been shut down. The account is made through the app's own API
 * client and Session, so the second launch reads real stored login state. The last launch must
 * stop on the splash screen and show its initialization error.
 */
package com.renvanix.ui.splash

import android.os.Looper
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.api.ApiClient
import com.renvanix.api.request.LoginRequest
import com.renvanix.api.request.LoginSource
import com.renvanix.api.request.UserCreateRequest
import com.renvanix.api.response.UserDetailResponse
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.nux.NuxActivity
import com.renvanix.ui.nux.WelcomeModalActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

class LaunchTest : AppTest() {
    @Test
    fun launchRoutesToOnboardingThenTheTabsAndSurvivesTheServerGoingDown() {
        // first launch, no account: onboarding
        assertEquals(NuxActivity::class.java, AppHost.launch().javaClass)

        // signed up and logged in through the app's own calls: the next launch opens the tabs
        runBlocking {
            ApiClient.createUser(UserCreateRequest("ann@example.com", "secret1", "Ann Lee"))
            val login = ApiClient.login(LoginRequest(LoginSource.email), "ann@example.com", "secret1").body() as UserDetailResponse
            // The login stored in Session is what the next launch reads to skip onboarding.
            Session.loggedInEmail(login.sessionId, login.userDetail!!, false)
        }
        // frames advance only with the clock: the tabs' repeating coach-mark pulse would keep the
        // main looper busy for ever
        ShadowChoreographer.setPaused(true)
        val tabs = AppHost.launch()
        // a new account gets the welcome modal over the tabs
        assertTrue(tabs.javaClass.name, tabs is BaseTabBarActivity || tabs is WelcomeModalActivity)

        // no server: the app stays on its splash and shows its error instead of crashing (ConnectionMgr
        // maps a call that fails to Error; NoServer is a server that answers with an error code)
        AppHost.server.shutdown()
        // With the server shut down, the launch stops at the splash screen.
        val splash = AppHost.launch()
        assertEquals(SplashActivity::class.java, splash.javaClass)
        // the tabs opened before show their own errors too: snackbars replace each other as time passes
        val shown = mutableSetOf<String>()
        AppHost.until("the initialization error") {
            // Each pass moves the main looper on by 20 milliseconds and adds the on-screen texts
            // to the set, so a message that appeared and was then replaced still counts; the block
            // is true once the error text has been seen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            shown += AppHost.texts(splash.window.decorView)
            "There was an issue initializing the app." in shown
        }
    }
}
