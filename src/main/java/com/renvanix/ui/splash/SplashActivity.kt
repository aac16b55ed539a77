/*
 * Shows a full-screen splash and, when online, waits for the ReferralHelper's
 * initializationFinished signal before running app initialization off the main thread. The
 * initialization result then chooses the next screen back on the main thread. When offline,
 * onCreate stops right after marking this activity active, so this instance never starts
 * initialization. A spinner starts after 1.5 s, independent of initialization. onNewIntent stores
 * the newest intent so the OK path can forward notification or deep-link data.
 */
package com.renvanix.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.renvanix.R
import com.renvanix.analytics.Track
import com.renvanix.api.ApiScope
import com.renvanix.application.InitializationTask
import com.renvanix.application.OnsideSports
import com.renvanix.global.CrashLog
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.game.GameActivity
import com.renvanix.ui.nux.NuxActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.ConnectionMgr
import com.renvanix.util.ReferralHelper
import com.renvanix.util.Snack
import com.renvanix.util.TapJoyManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SplashActivity : AppCompatActivity() {
    private lateinit var referralHelper: ReferralHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window feature and system UI flags are applied before super.onCreate and setContentView,
        // because requestWindowFeature has to run before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Set before the online check, so it holds even when onCreate returns early.
        OnsideSports.instance.activeActivity = this

        // When offline nothing below runs, so referralHelper stays uninitialized and onNewIntent
        // skips it on this instance.
        if (!ConnectionMgr.isOnlineIfNotNotify()) {
            return
        }

        referralHelper = ReferralHelper(this)
        lifecycle.addObserver(referralHelper)
		// Initialization starts only when this LiveData emits, and each emission starts another
		// run; with this activity as owner, delivery stops once it is destroyed.
		referralHelper.initializationFinished.observe(this, Observer { temp() })

        GameActivity.showConsensusDialog = true

        // Loading animation
        lifecycleScope.launch {
            // The spinner appears only if the splash is still up after 1.5 s; lifecycleScope
            // cancels this if the activity is destroyed first.
            delay(1500)
            withContext(Dispatchers.Main) {
                // Pivot is the view's centre (0.5 of its own width and height); one turn takes 600
                // ms and repeats forever while the alpha fades to 0.5 over 3 s.
                val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,.5f)
                rotate.interpolator = LinearInterpolator()
                rotate.duration = 600
                rotate.repeatCount = Animation.INFINITE
                findViewById<AppCompatImageView>(R.id.splashWaitImage)!!.startAnimation(rotate)
                findViewById<AppCompatImageView>(R.id.splashWaitImage)!!.animate().alpha(0.5f).setDuration(3000).start()
            }
        }
        // Counted only on online launches, since offline returns earlier.
        Session.account.addToAppOpenedCount()

		// Initialize the TapJoy SDK
		TapJoyManager.initTapJoySDK()
    }

    private fun temp() {
		initializeApp()
    }

    private fun initializeApp() {
        // InitializationTask runs on ApiScope.io so it stays off the main thread; the decision
        // about what to open switches back to Main.
        lifecycleScope.launch(ApiScope.io) {
            try {
                val initResult = InitializationTask.initialize(this@SplashActivity)
                Timber.i("initialization result: $initResult")

                withContext(Dispatchers.Main) {
                    // Branch order matters: Maintenance beats everything, and an unseen NUX beats
                    // login. For example, LoginRequired with isNuxShown false opens NuxActivity,
                    // not AuthActivity.
                    when {
                        initResult == InitializationTask.Result.Maintenance -> {
                            AppDialog.showMaintenanceDialog(this@SplashActivity)
                        }

                        !Session.account.isNuxShown -> {
                            NuxActivity.open(this@SplashActivity)
                        }

                        initResult == InitializationTask.Result.LoginRequired -> {
                            AuthActivity.open(this@SplashActivity)
                        }

                        initResult == InitializationTask.Result.OK -> {
                            Track.identify()

                            // referralHelper is always set here, because this path starts only
                            // from its observer.
                            val tab = referralHelper.getTabForIntent()
                            // Forwards the launch intent only when it has a "notid" extra or a
                            // data URI; a plain launcher intent passes null.
                            val intent = if (this@SplashActivity.intent.hasExtra("notid") || this@SplashActivity.intent.data != null) {
                                this@SplashActivity.intent
                            } else {
                                null
                            }
                            BaseTabBarActivity.openTab(tab, this@SplashActivity, intent)
                        }

                        // NoServer and unhandled results leave the user on the splash with an
                        // error snackbar; nothing retries from here.
                        initResult == InitializationTask.Result.NoServer -> {
                            val msg = getString(R.string.noserver_login_lbl)
                            Snack.showError(msg)
                        }
                        else -> {
                            Timber.w("Result not handled $initResult")
                            Snack.showError("There was an issue initializing the app.", Snackbar.LENGTH_INDEFINITE)
                        }
                    }
                }
            }
            catch (e: Throwable) {
                CrashLog.record(e)
                Timber.e(e,"initialization")
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        Timber.e("onNewIntent")
        super.onNewIntent(intent)
        // Replacing the stored intent lets a later initializeApp read the newest extras and data.
        setIntent(intent)
        // Offline launches never assign referralHelper, so it is checked before use.
        if (::referralHelper.isInitialized) {
            referralHelper.onNewIntent()
        }
    }
}
