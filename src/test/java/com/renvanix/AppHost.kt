package com.renvanix

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.renvanix.model.Session
import com.renvanix.stub.StubServer
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.nux.WelcomeModalActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/**
 * The host's part of running the app, shared by the start and the tests: the stand-in server with
 * its data file (the setting renvanix.api.url points the app at it), the manifest's content
 * providers (Android installs them before the app's code runs; Robolectric does not), the
 * launcher intent, the activities the app starts itself, and a user signed in through the app.
 */
object AppHost {
    lateinit var server: StubServer

    fun startServer() {
        server = StubServer(File("stubs/server/data/sports.json"))
        System.setProperty("renvanix.api.url", server.start())
    }

    private var installedIn: Any? = null

    /**
     * The manifest's content providers (Firebase, Facebook, Picasso...), created as Android creates
     * them when the app's process starts; Robolectric creates none by itself. Once per Application.
     */
    fun installProviders() {
        val app = RuntimeEnvironment.getApplication()
        if (installedIn === app) return
        installedIn = app
        @Suppress("UNCHECKED_CAST")
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
            .forEach { Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>) }
    }

    /** Launches the manifest's launcher activity and follows the app's own routing. */
    fun launch(): Activity {
        installProviders()
        val app = RuntimeEnvironment.getApplication()
        return follow(start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
    }

    private val controllers = mutableMapOf<Activity, ActivityController<Activity>>()

    /** Starts the activity an intent names, as the system would. */
    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().also { controllers[it.get()] = it }.get()
    }

    /** Back on [screen] once the screens above it finished, as the system goes back: the finished ones are destroyed, [screen] resumes. */
    fun back(screen: Activity): Activity {
        controllers.keys.filter { it.isFinishing }.forEach { controllers.remove(it)!!.pause().stop().destroy() }
        controllers[screen]?.pause()?.resume()
        return screen
    }

    /** Lets the app run (main looper and its background calls) and opens each screen it starts. */
    fun follow(from: Activity, rounds: Int = 40): Activity {
        var screen = from
        repeat(rounds) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
            val next = shadowOf(screen).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) screen = start(next)
        }
        return screen
    }

    const val PASSWORD = "secret123"
    private var accounts = 0

    /** A plain HTTP call to the stand-in server, as another device makes it; returns the body. */
    fun http(path: String, body: String, session: String? = null, headers: Map<String, String> = emptyMap(),
             type: String = "application/x-www-form-urlencoded"): String {
        val conn = URL(System.getProperty("renvanix.api.url") + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", type)
        if (session != null) conn.setRequestProperty("SL-SessionId", session)
        headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
        conn.outputStream.use { it.write(body.toByteArray()) }
        assertEquals(200, conn.responseCode)
        return conn.inputStream.bufferedReader().readText()
    }

    /** Creates [email] at the server's sign-up endpoint (POST users, a form, as the app sends it). */
    fun createAccount(email: String, name: String = "Pat Picker") {
        http("users", mapOf("email" to email, "password" to PASSWORD, "fullname" to name)
            .entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") })
    }

    /** A session of [email] opened over plain HTTP (another device): POST users/login with Basic credentials. */
    fun httpSession(email: String): String {
        val body = http("users/login", """{"source":"email"}""", type = "application/json",
            headers = mapOf("Authorization" to "Basic " + Base64.getEncoder().encodeToString("$email:$PASSWORD".toByteArray())))
        return Regex("\"sessionId\"\\s*:\\s*\"([^\"]+)\"").find(body)!!.groupValues[1]
    }

    /** Launches the app, goes from onboarding to the log-in page and signs in; returns the tab screen it lands on. */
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
        Session.logout()
        val nux = launch()
        nux.findViewById<View>(R.id.loginLink)!!.performClick()
        val auth = follow(nux)
        auth.findViewById<EditText>(R.id.loginEmailInput)!!.setText(email)
        auth.findViewById<EditText>(R.id.loginPasswordInput)!!.setText(PASSWORD)
        auth.findViewById<View>(R.id.loginSubmit)!!.performClick()
        follow(auth)
        // a second after landing, the tab screen opens the first-run bankroll welcome: accept it
        idle()
        val tab = opened.last { it is BaseTabBarActivity }
        val modal = follow(tab)
        if (modal is WelcomeModalActivity) {
            modal.findViewById<View>(R.id.buttonAccept)!!.performClick()
            idle()
        }
        settle(tab)
        return tab
    }

    /** A new account, signed in through the app; returns the tab screen. */
    fun newUser(email: String = "user${++accounts}@example.com", name: String = "Pat Picker"): Activity {
        createAccount(email, name)
        return logIn(email)
    }

    /** Lets two seconds pass frame by frame, so the screen's animations and delayed steps run their course. */
    fun idle() = repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /** Lets the app run and lets time pass, so frames (layout, animations) run; returns the last screen opened. */
    fun settle(screen: Activity): Activity {
        var last = screen
        repeat(3) {
            last = follow(last, 20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        return last
    }

    /** Every shown view of type [T] under [root]. */
    inline fun <reified T : View> shown(root: View): List<T> = shownViews(root).filterIsInstance<T>()

    fun shownViews(root: View): List<View> {
        val found = mutableListOf<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            found += v
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        return found
    }

    /** Every text under [view], shown or not. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** Base of the tests that run the app: the runner, the installed app, one stand-in server per class. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InstalledApp::class])
abstract class AppTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppHost.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = AppHost.server.shutdown()
    }

    @Before
    fun installApp() = AppHost.installProviders()
}
