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
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.platform.app.InstrumentationRegistry
import com.renvanix.model.Session
import com.renvanix.util.Utils
import com.renvanix.stub.StubServer
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.nux.WelcomeModalActivity
import com.renvanix.util.BankrollHelper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.Base64
import java.util.concurrent.ThreadPoolExecutor
import org.junit.Assert.assertEquals
import org.junit.After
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

    /** Every screen created in this test, in order. */
    private val created = mutableListOf<Activity>()

    /**
     * The manifest's content providers (Firebase, Facebook, Picasso...), created as Android creates
     * them when the app's process starts; Robolectric creates none by itself. Once per Application,
     * which from then on records each screen created, for [endScreens].
     */
    fun installProviders() {
        val app = RuntimeEnvironment.getApplication()
        if (installedIn === app) return
        installedIn = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { created += activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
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

    /** [screen] after the phone is turned: the system saves its state and creates it again, keeping what its fragments retain. */
    fun recreate(screen: Activity): Activity {
        val controller = controllers.remove(screen)!!
        try {
            controller.recreate()
        } catch (e: NullPointerException) {
            // Robolectric's last step gives the new window its focus, which needs a frame; frames run only when a test lets time pass
            if (e.stackTrace.none { it.methodName == "windowFocusChanged" }) throw e
        }
        controllers[controller.get()] = controller
        return follow(controller.get())
    }

    /**
     * [screen] created again from its saved state after Android ended the app's process in the
     * background: the app's memory starts anew (no session set up), and a screen that finishes in
     * its onCreate goes no further, as on Android.
     */
    fun restoreAfterProcessDeath(screen: Activity): Activity {
        val state = Bundle()
        controllers.remove(screen)!!.pause().stop().saveInstanceState(state).destroy()
        Session.isActive = false
        val controller = Robolectric.buildActivity(screen.javaClass, screen.intent).create(state)
        if (!controller.get().isFinishing) controller.start().restoreInstanceState(state).postCreate(state).resume().visible()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** Back on [screen] once the screens above it finished, as the system goes back: the finished ones are destroyed, [screen] resumes. */
    fun back(screen: Activity): Activity {
        controllers.keys.filter { it.isFinishing }.forEach { controllers.remove(it)!!.pause().stop().destroy() }
        controllers[screen]?.pause()?.resume()
        return screen
    }

    /**
     * The one bound on every wait for the app's background work (its calls to the stand-in server,
     * its coroutines): generous, for a machine busy with other work. A wait ends as soon as what
     * it awaits holds; only a wait whose state never comes lasts this long, and then fails.
     */
    val BOUND: Duration = Duration.ofSeconds(90)

    /** How long the app has to stay idle (see [working]) for [follow] to take it as settled. */
    private val QUIET: Duration = Duration.ofSeconds(1)

    /**
     * Lets the app run (its background work, and the main looper unless not [onMainLooper]) until
     * [state] gives a value; fails, naming [what], once [BOUND] has passed.
     */
    fun <T : Any> await(what: String, onMainLooper: Boolean = true, state: () -> T?): T {
        val end = System.nanoTime() + BOUND.toNanos()
        while (true) {
            if (onMainLooper) ShadowLooper.idleMainLooper()
            state()?.let { return it }
            if (System.nanoTime() - end > 0) throw AssertionError("waited ${BOUND.seconds} s for $what")
            Thread.sleep(20)
        }
    }

    /** Lets the app run until [holds] is true; see [await]. */
    fun until(what: String, onMainLooper: Boolean = true, holds: () -> Boolean) {
        await(what, onMainLooper) { true.takeIf { holds() } }
    }

    /** The app's scheduler for delayed steps (Utils.runOnUiThread and runOnBackgroundThread), whose delays are real time. */
    private val scheduler by lazy { Utils::class.java.getDeclaredField("scheduler").apply { isAccessible = true }.get(null) as ThreadPoolExecutor }

    /**
     * True while work of the app runs off the main thread: a step on its [scheduler], a call of its
     * HTTP client (OkHttp names the thread after the call's URL while it runs), a coroutine worker,
     * or the stand-in server answering.
     */
    private fun runningInBackground(): Boolean {
        if (scheduler.activeCount > 0 || server.activity() < 0) return true
        var group = Thread.currentThread().threadGroup
        while (group.parent != null) group = group.parent
        val threads = arrayOfNulls<Thread>(group.activeCount() + 32)
        return threads.take(group.enumerate(threads)).any {
            it!!.name.startsWith("OkHttp http") || it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE
        }
    }

    /** True while the app works: a task waits on the main looper or on its [scheduler], the server answered since [since], or work runs in the background. */
    private fun working(since: Long): Boolean =
        !shadowOf(Looper.getMainLooper()).isIdle || scheduler.queue.isNotEmpty() || server.activity() != since || runningInBackground()

    /** Lets the app run (main looper and its background work) and opens each screen it starts, until it has been idle for [QUIET]. */
    fun follow(from: Activity): Activity {
        var screen = from
        // idle as seen from the first of an unbroken run of looks that found the app idle
        var idleSince: Long? = null
        var activity = server.activity()
        until("the app to settle after ${from.javaClass.simpleName}") {
            val next = shadowOf(screen).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) screen = start(next)
            if (next != null || working(activity)) {
                activity = server.activity()
                idleSince = null
            }
            val now = System.nanoTime()
            now - (idleSince ?: now.also { idleSince = it }) > QUIET.toNanos()
        }
        return screen
    }

    /**
     * Ends every screen the test started, as the system ends them with the process (paused,
     * stopped, destroyed), and takes their windows away, so that none of them gets a frame or
     * runs posted work in the next test.
     */
    fun endScreens() {
        controllers.clear()
        created.reversed().filterNot { it.isDestroyed }.forEach { screen ->
            val state = (screen as? LifecycleOwner)?.lifecycle?.currentState
            val instrumentation = InstrumentationRegistry.getInstrumentation()
            if (state == null || state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(screen)
            if (state == null || state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(screen)
            instrumentation.callActivityOnDestroy(screen)
        }
        created.clear()
        // the process ends: its delayed steps go with it, and its work under way ends before the
        // next test starts (what it posts to the main looper goes with the test's looper)
        scheduler.queue.clear()
        until("the app's background work to end", onMainLooper = false) { !runningInBackground() }
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.forEach { windows.removeView(windows.getRootView(it), true) }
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
        val before = created.size
        // The JVM outlives a test: drop the last test's user from the app's memory (its sign-out) so
        // the launch starts signed out, as a new process on a fresh install would, and forget that
        // it saw the store's Bankroll page (a flag the app keeps for a process only).
        Session.logout()
        BankrollHelper.bankrollStorePageViewed = false
        val nux = launch()
        nux.findViewById<View>(R.id.loginLink)!!.performClick()
        val auth = follow(nux)
        auth.findViewById<EditText>(R.id.loginEmailInput)!!.setText(email)
        auth.findViewById<EditText>(R.id.loginPasswordInput)!!.setText(PASSWORD)
        auth.findViewById<View>(R.id.loginSubmit)!!.performClick()
        follow(auth)
        // a second after landing, the tab screen opens the first-run bankroll welcome: accept it
        idle()
        val tab = created.drop(before).last { it is BaseTabBarActivity }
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
            last = follow(last)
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

    @After
    fun endScreens() = AppHost.endScreens()
}
