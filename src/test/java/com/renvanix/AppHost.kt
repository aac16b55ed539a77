package com.renvanix

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import com.renvanix.stub.StubServer
import java.io.File
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The host's part of running the app, shared by the start and the tests: the stand-in server with
 * its data file (the setting renvanix.api.url points the app at it), the manifest's content
 * providers (Android installs them before the app's code runs; Robolectric does not), the
 * launcher intent, and the activities the app starts itself.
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

    /** Starts the activity an intent names, as the system would. */
    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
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
