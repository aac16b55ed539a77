package com.renvanix.ui.picks

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.renvanix.AppHost
import com.renvanix.R
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.nux.WelcomeModalActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer

/** A signed-in user for the pick tests: the account is made at the server's sign-up endpoint, the log-in goes through the app. */
object SignedIn {
    const val PASSWORD = "secret123"

    /** Creates [email] with a plain POST to the server's sign-up endpoint (POST users, a form, as the app sends it). */
    fun createAccount(email: String, name: String = "Pat Picker") {
        val form = mapOf("email" to email, "password" to PASSWORD, "fullname" to name)
            .entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }
        val conn = URL(System.getProperty("renvanix.api.url") + "users").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(200, conn.responseCode)
    }

    /** A session of [email] opened over plain HTTP (another device): POST users/login with Basic credentials. */
    fun httpSession(email: String): String {
        val conn = URL(System.getProperty("renvanix.api.url") + "users/login").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("$email:$PASSWORD".toByteArray()))
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"source":"email"}""".toByteArray()) }
        assertEquals(200, conn.responseCode)
        val body = conn.inputStream.bufferedReader().readText()
        return Regex("\"sessionId\"\\s*:\\s*\"([^\"]+)\"").find(body)!!.groupValues[1]
    }

    /** A pick made over plain HTTP in [session] (POST users/me/picks, a form). */
    fun httpPick(session: String, lineId: Long, side: String, units: Int) {
        val conn = URL(System.getProperty("renvanix.api.url") + "users/me/picks").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("SL-SessionId", session)
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { it.write("line_id=$lineId&line_selection=$side&confidence=$units".toByteArray()) }
        assertEquals(200, conn.responseCode)
    }

    /** Launches the app, goes from onboarding to the log-in page and signs in; returns the screen the app lands on. */
    fun logIn(email: String): Activity {
        // Frames run only when a test lets time pass: the coach marks' pulse repeats for ever, and an
        // unpaused choreographer would advance the clock frame by frame while the looper idles.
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
        // The JVM outlives a test: drop the last test's user from the app's memory (its sign-out) so
        // the launch starts signed out, as a new process on a fresh install would.
        AppHost.installProviders()
        Session.logout()
        val nux = AppHost.launch()
        nux.findViewById<View>(R.id.loginLink)!!.performClick()
        val auth = AppHost.follow(nux)
        auth.findViewById<EditText>(R.id.loginEmailInput)!!.setText(email)
        auth.findViewById<EditText>(R.id.loginPasswordInput)!!.setText(PASSWORD)
        auth.findViewById<View>(R.id.loginSubmit)!!.performClick()
        AppHost.follow(auth)
        // a second after landing, the tab screen opens the first-run bankroll welcome: accept it
        PickFlow.idle()
        val tab = opened.last { it is BaseTabBarActivity }
        val modal = AppHost.follow(tab)
        if (modal is WelcomeModalActivity) {
            modal.findViewById<View>(R.id.buttonAccept)!!.performClick()
            PickFlow.idle()
        }
        return tab
    }

    /** A new account, signed in through the app. */
    fun newUser(email: String): Activity {
        createAccount(email)
        return logIn(email)
    }
}
