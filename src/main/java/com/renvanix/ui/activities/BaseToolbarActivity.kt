/*
 * Subclasses call super.onCreate, then check isAppRestoring, and only use toolbar when it is
 * false. onCreate either restarts the app from the splash screen or inflates contentResource and
 * installs the toolbar as the action bar. onPostCreate then calls logViewEvent, but only for a
 * screen that is still open.
 */
package com.renvanix.ui.activities

import android.content.Intent
import android.os.Bundle

import com.renvanix.R
import com.renvanix.model.Session
import com.renvanix.ui.global.toolbar.OnsideToolbar
import com.renvanix.ui.splash.SplashActivity

/**
 * Base of the screens that carry the app's toolbar. The subclass names its layout in
 * [contentResource]; that layout must hold an [OnsideToolbar] with the id `toolbar`, which becomes
 * the support action bar with a back button.
 */
abstract class BaseToolbarActivity : BaseActivity() {

    /**
     * A layout resource id, inflated by onCreate.
     */
    abstract val contentResource: Int

    /**
     * lateinit: reading it after onCreate returned early throws, which is why isAppRestoring must
     * be checked first.
     */
    lateinit var toolbar: OnsideToolbar
        private set

    private var appRestoring = false

    /**
     * True when the system recreated this screen after the app's process was gone, so the session
     * was never set up. The screen is then closed and the app starts again from the splash screen;
     * subclasses return from onCreate at once when this is true.
     */
    fun isAppRestoring(): Boolean {
        return appRestoring
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fresh launch has null savedInstanceState and never restarts. A restored screen
        // restarts when Session.isActive is false, which is the case when initialization has not
        // run in this process.
        appRestoring = savedInstanceState != null && !Session.isActive
        if (appRestoring) {
            val intent = Intent(this, SplashActivity::class.java)
            // Together these flags clear the whole task, so the restored back stack is dropped and
            // the splash screen becomes its only screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
            return
        }

        // Reached only when the screen is not restoring; the restart branch returns before any
        // layout is set.
        setContentView(contentResource)

        // The !! makes a layout without the toolbar id fail right here instead of on first use.
        toolbar = findViewById(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        // The toolbar shows its own title view; the action bar's title is kept empty.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Called once the subclass has finished onCreate; a screen that closed itself there logs
     * nothing.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (!isFinishing) {
            logViewEvent()
        }
    }

    /**
     * Logs that this screen was viewed; nothing by default.
     */
    open fun logViewEvent() {
    }

    /**
     * Hiding the back button also frees its place at the start of the toolbar.
     */
    fun setHideBackButton(hide: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(!hide)
    }

    /**
     * The toolbar's back button acts as the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
