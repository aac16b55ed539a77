package com.renvanix.ui.league

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.facebook.internal.FacebookInitProvider
import com.renvanix.AppHost
import com.renvanix.R
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.nux.WelcomeModalActivity
import com.squareup.picasso.PicassoProvider
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The signed-in user of the league tests: made at the server's sign-up endpoint, logged in through the app. */
object LeagueUser {
    private const val PASSWORD = "league123"

    /** Lets the app run and lets time pass, so frames (layout, animations) run; returns the last screen opened. */
    fun settle(screen: Activity): Activity {
        var last = screen
        repeat(3) {
            last = AppHost.follow(last, 20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        return last
    }

    /** Creates the account with a plain POST users (the form the app sends), then logs in through AuthActivity; returns the tab screen. */
    private var accounts = 0

    fun signIn(email: String = "lee${++accounts}@example.com"): Activity {
        val form = mapOf("email" to email, "password" to PASSWORD, "fullname" to "Lee League")
            .entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }
        val conn = URL(System.getProperty("renvanix.api.url") + "users").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(200, conn.responseCode)

        // The host's part: Picasso's manifest provider is not installed by Robolectric; frames run only
        // when time passes (the coach marks' pulse repeats for ever).
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.renvanix.FacebookInitProvider")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.renvanix.com.squareup.picasso")
        ShadowChoreographer.setPaused(true)
        val opened = mutableListOf<Activity>()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { opened += activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // The JVM outlives a test: the last test's user leaves the app's memory, as in a new process.
        Session.logout()
        val nux = AppHost.launch()
        nux.findViewById<View>(R.id.loginLink)!!.performClick()
        val auth = AppHost.follow(nux)
        auth.findViewById<EditText>(R.id.loginEmailInput)!!.setText(email)
        auth.findViewById<EditText>(R.id.loginPasswordInput)!!.setText(PASSWORD)
        auth.findViewById<View>(R.id.loginSubmit)!!.performClick()
        AppHost.follow(auth)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val tab = opened.last { it is BaseTabBarActivity }
        // The first-run bankroll welcome opens over the tab: accept it.
        val modal = AppHost.follow(tab)
        if (modal is WelcomeModalActivity) modal.findViewById<View>(R.id.buttonAccept)!!.performClick()
        settle(tab)
        return tab
    }
}
