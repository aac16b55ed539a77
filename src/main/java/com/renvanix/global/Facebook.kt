/*
 * Runs the Facebook login flow and reads profile and friends data through the Graph API. A click
 * on the wired button calls doFacebookAuthorization, which registers a fresh callback manager and
 * starts login. On success, getUserInfoFromFacebook fetches the name and email, saves the token in
 * Session and passes the result to the AuthListener. Failures show a Snack error instead of
 * reaching the listener. hasPermission and fetchFriendsList read the SDK's current access token,
 * so they need a prior login.
 */
package com.renvanix.global

import android.app.Application
import android.os.Bundle
import android.view.View
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import org.json.JSONException
import timber.log.Timber

object Facebook {

    private const val tag = "Facebook"

    const val friendsPermission = "user_friends"
    /**
     * These permissions are requested at login; friendsPermission is public so callers can check
     * it with hasPermission.
     */
    private val readPermissions = listOf("public_profile", "email", friendsPermission)

    fun initialize(app: Application) {
        AppEventsLogger.activateApp(app)
    }

    /**
     * Returns false when no token exists, for example before any login.
     */
    fun hasPermission(permission: String): Boolean {
        val token = AccessToken.getCurrentAccessToken()
        if (token != null) {
            return token.permissions.contains(permission)
        }

        return false
    }

    interface AuthListener {
        fun facebookLoginComplete(token: AccessToken, name: String, email: String)
    }

    @JvmStatic
    fun initializeButton(facebookButton: View, activity: BaseActivity, listener: AuthListener) {
        facebookButton.setDoubleClickListener(View.OnClickListener { doFacebookAuthorization(activity, listener) })
    }

    fun doFacebookAuthorization(activity: BaseActivity, listener: AuthListener) {
        // Logging out first makes each attempt start from a new token carrying the requested
        // permissions.
        LoginManager.getInstance().logOut()

        // A new manager is made for each attempt and given to the activity; the callback below
        // fires only once the login result is passed to this manager.
        val callbackManager = CallbackManager.Factory.create()
        activity.setFacebookCallbackManager(callbackManager)

        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                getUserInfoFromFacebook(result, activity, listener)
            }

            override fun onCancel() {}
            override fun onError(error: FacebookException) {
                Timber.e("facebook callback", error)
                Snack.showError("Sorry, there was an issue with Facebook login")
            }
        })

        LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions)
    }

    fun getUserInfoFromFacebook(result: LoginResult, activity: BaseActivity, listener: AuthListener) {
        // The wait dialog stays up until the Graph response arrives and is dismissed at the top of
        // the callback, before any branch runs.
        AppDialog.showWait(activity)

        val request = GraphRequest.newMeRequest(result.accessToken, GraphRequest.GraphJSONObjectCallback { jsonObject, response ->
            AppDialog.dismiss()
            if (jsonObject == null) {
                Timber.i("getting email: %s", response?.error)
                Snack.showError("Sorry, there was an issue with Facebook login")
                return@GraphJSONObjectCallback
            }
            // If the email or name field is missing, getString throws JSONException, which reaches
            // the catch below and shows the generic error.
            try {
                val email = jsonObject.getString("email")
                if (email != null) {
                    Track.event(Event.FBConnected)
                    // Credentials are stored before the listener runs, so Session already holds
                    // the new token when facebookLoginComplete is called.
                    Session.updateFacebookCredentials(result.accessToken.token, result.accessToken.userId)
                    listener.facebookLoginComplete(result.accessToken, jsonObject.getString("name"), email)
                } else {
                    Snack.showError("Sorry, email is required for Facebook login")
                }
            } catch (e: JSONException) {
                Timber.i("getting email", e)
                Snack.showError("Sorry, there was an issue with Facebook login")
            }
        })
        val parameters = Bundle()
        parameters.putString("fields", "id,name,email")
        request.setParameters(parameters)
        request.executeAsync()
    }

    /**
     * executeAndWait blocks the calling thread until the response is handled, so the map is filled
     * by the time it is returned. A parsing or cast error ends the loop but keeps the entries
     * already added, so a partial map can come back. A repeated id keeps the last name.
     */
    fun fetchFriendsList(): Map<String, String> {
        val map = mutableMapOf<String, String>()

        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken()) { jsonList, response ->
            try {
                for (c in 0 until jsonList.length()) {
                    val obj = jsonList.getJSONObject(c)

                    val id = obj["id"] as String
                    val name = obj["name"] as String
                    map[id] = name
                }
            } catch (e: Exception) {
                Timber.e("fetchFriendsList", e)
            }
        }.executeAndWait()

        return map
    }
}
