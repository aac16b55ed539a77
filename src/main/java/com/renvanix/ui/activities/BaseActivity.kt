/*
 * Login buttons hand their SDK client to the activity through the setters. The activity then
 * forwards every later activity result to all registered clients and to ImageCapture. A client has
 * to be set before its login flow starts, or its result arrives with nobody to take it. Each
 * setter replaces any earlier client of the same kind, so only the latest one receives results.
 */
package com.renvanix.ui.activities

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.facebook.CallbackManager
import com.renvanix.global.Google
import com.renvanix.util.ApiLifecycleScope
import com.renvanix.util.ImageCapture
import com.twitter.sdk.android.core.identity.TwitterAuthClient

/**
 * Base of every screen of the app. It keeps the login clients of Facebook, Google and Twitter
 * that the login buttons register, and hands them the activity results they wait for.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Null until a login button registers one; null clients are skipped when a result arrives.
     */
    private var facebookCallbackManager: CallbackManager? = null
    private var googleAuthClient: Google.GoogleAuthClient? = null
    private var twitterAuthClient: TwitterAuthClient? = null

    /**
     * Created on first access and tied to this activity's lifecycle as an observer, so its API
     * calls are cancelled when the activity is destroyed.
     */
    val apiScope by lazy { ApiLifecycleScope().also { lifecycle.addObserver(it) } }

    fun setFacebookCallbackManager(callbackManager: CallbackManager) {
        facebookCallbackManager = callbackManager
    }

    fun setGoogleAuthClient(client: Google.GoogleAuthClient) {
        googleAuthClient = client
    }

    fun setTwitterAuthClient(client: TwitterAuthClient) {
        twitterAuthClient = client
    }

    /**
     * Each registered login client, and the image capture, gets every result; each one acts only on
     * its own request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The super call runs first, so fragments that started a request for a result still
        // receive it.
        super.onActivityResult(requestCode, resultCode, data)
        facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
        googleAuthClient?.onActivityResult(requestCode, resultCode, data)
        twitterAuthClient?.onActivityResult(requestCode, resultCode, data)
        // ImageCapture is called on every result, whether or not any login client is set.
        ImageCapture.onActivityResult(requestCode, resultCode, data, this)
    }
}
