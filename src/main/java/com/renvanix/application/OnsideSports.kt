/*
 * Sets up the process-wide state at process start and then keeps it current from the lifecycle
 * callbacks. onCreate publishes instance first, then initialises the database, the API client, the
 * event bus and the SDK wrappers, all before any activity is created. Activity callbacks track two
 * things: activeActivity, set on create and resume and cleared on destroy, and startedActivities,
 * a start/stop counter. isInForeground and appJustResumed are derived from that counter.
 */
package com.renvanix.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.renvanix.BuildConfig
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.events.OnsideEventBusIndex
import com.renvanix.global.Facebook
import com.renvanix.global.Twitter
import com.renvanix.notifications.PushMgr
import com.renvanix.persistence.sqlite.OnsideDbHelper
import com.renvanix.serialization.Serializer
import com.renvanix.util.AppConfig
import com.renvanix.util.ReferralHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * The Application. It is created before any other class of the app runs, so [instance] can be
 * used everywhere as the app Context; it sets up the libraries and singletons that the rest of
 * the code expects to be ready, and follows the activity lifecycle to know which activity is in
 * front and whether the app is in the foreground.
 */
class OnsideSports : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Set in onCreate. Java reads it as the static field `OnsideSports.instance` or through
         * `OnsideSports.getInstance()`.
         */
        @get:JvmName("instanceValue")
        lateinit var instance: OnsideSports

        @JvmStatic
        fun getInstance(): OnsideSports = instance
    }

    /**
     * The activity last resumed, cleared when it is destroyed; null when no activity is alive.
     */
    var activeActivity: Activity? = null

    /**
     * Set when the user logged in with a password-reset pin, so the tab screens ask for a new
     * password first; cleared once the password was changed.
     */
    var isUsingResetPassword = false

    /**
     * Set when the app comes back to the foreground; the tab screens clear it after their resume.
     */
    var appJustResumed = false

    /**
     * True while at least one activity is started.
     */
    val isInForeground: Boolean
        get() = startedActivities > 0

    /**
     * Incremented on every start and decremented on every stop; it is zero only when no activity
     * is visible.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, so code run by the initialisers below can already read
        // instance.
        instance = this

        // Outside debug builds no tree is planted, so Timber calls log nothing.
        if (BuildConfig.DEBUG) {
            Timber.plant(Timber.DebugTree())
        }

        // Registered before any activity can be created, so the counter starts at zero and sees
        // every activity start.
        registerActivityLifecycleCallbacks(this)

        // The database and the API client are used by nearly everything, so they come first.
        OnsideDbHelper.initialize(this)
        // Serializer.initialize() supplies the Gson the converter uses, so the serializer is
        // always set up before the API client.
        ApiClient.initialize(GsonConverterFactory.create(Serializer.initialize()))

        // The default bus can be installed once per process; a second Application in the same
        // process (as under test) keeps the one already installed.
        try {
            EventBus.builder().addIndex(OnsideEventBusIndex()).installDefaultEventBus()
        } catch (e: EventBusException) {
            Timber.w(e, "EventBus already installed")
        }

        // These wrappers receive the application, not an activity, as their Context.
        Track.initialize(this)
        Facebook.initialize(this)
        Twitter.initialize(this)
        ReferralHelper.initialize(this)

        PushMgr.createDefaultNotificationChannel(this)
        AppConfig.fetch()
    }

    /**
     * Set at creation as well, so an activity counts as active before its first resume.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activeActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the change from zero to one marks a return to the foreground. Opening a second
        // screen (1 to 2) does not set the flag; coming back from the home screen (0 to 1) does.
        if (startedActivities == 0) {
            appJustResumed = true
        }
        startedActivities++
    }

    override fun onActivityResumed(activity: Activity) {
        activeActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Guarded so the count never drops below zero, even if a stop arrives without a counted
        // start.
        if (startedActivities > 0) {
            startedActivities--
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the one held, so a newer activity that
        // resumed in the meantime keeps its place.
        if (activeActivity === activity) {
            activeActivity = null
        }
    }
}
