/*
 * Wraps the Twitter Kit SDK to configure it, sign a user in and list the accounts that user
 * follows. Sign-in runs from a button click through doTwitterAuthorization, which authorizes with
 * a TwitterAuthClient; getUserInfoFromTwitter then requests the email, saves the credentials in
 * Session and passes token, secret, name, id and email to an AuthListener. userId, hasToken,
 * fetchFriends and TwitterClient all read the SDK's shared active session, so initialize must run
 * first, and they only return data after a sign-in. fetchFriends pages through friends/list.json
 * with TwitterClient and parses each page into a TwitterUserResponse.
 */
package com.renvanix.global

import android.app.Application
import android.util.Log
import android.view.View
import com.google.gson.annotations.SerializedName
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.model.Session
import com.renvanix.model.TwitterUser
import com.renvanix.serialization.Serializer
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.renvanix.util.Util
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

object Twitter {
    /**
     * Called only from the success path of the email request, so every completed sign-in it sees
     * includes an email.
     */
    interface AuthListener {
        fun twitterLoginComplete(token: String, secret: String, name: String, userId: Long, email: String)
    }

    private const val tag = "Twitter"

    /**
     * Null when the SDK has no active session.
     */
    val userId: Long?
        get() = TwitterCore.getInstance().sessionManager?.activeSession?.userId

    /**
     * True only when an active session carries a non-null token string.
     */
    val hasToken: Boolean
        get() = TwitterCore.getInstance().sessionManager.activeSession?.authToken?.token != null

    fun initialize(app: Application) {
        // Debug builds log verbosely and turn on SDK debug mode; other builds log warnings and
        // above.
        val config = TwitterConfig.Builder(app)
            .logger(if (Util.isDebugBuild()) DefaultLogger(Log.VERBOSE) else DefaultLogger(Log.WARN))
            .twitterAuthConfig(TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"))
            .debug(Util.isDebugBuild())
            .build()
        com.twitter.sdk.android.core.Twitter.initialize(config)
    }

    @JvmStatic
    fun initializeButton(twitterButton: View, activity: BaseActivity, listener: AuthListener) {
        // Each click starts a fresh authorization with a new client.
        twitterButton.setOnClickListener { doTwitterAuthorization(activity, listener) }
    }

    fun doTwitterAuthorization(activity: BaseActivity, listener: Twitter.AuthListener) {
        val client = TwitterAuthClient()
        // The activity receives this client before authorize runs, so the activity holds the
        // client that started the flow.
        activity.setTwitterAuthClient(client)

        client.authorize(activity, object : com.twitter.sdk.android.core.Callback<TwitterSession>() {
            override fun success(twitterSessionResult: Result<TwitterSession>) {
                // The session is read from the session manager, not from twitterSessionResult; on
                // either failure path the listener is never called.
                val session = TwitterCore.getInstance().sessionManager.activeSession
                val authToken = session.authToken
                getUserInfoFromTwitter(session, authToken, activity, listener)
            }

            override fun failure(e: TwitterException) {
                timber.log.Timber.e(e, "twitter callback")
                Snack.showError("Sorry, there was an issue with Twitter login")
            }
        })
    }

    fun getUserInfoFromTwitter(session: TwitterSession, authToken: TwitterAuthToken, activity: BaseActivity, listener: Twitter.AuthListener) {
        // The wait dialog is dismissed in both the success and the failure callbacks.
        AppDialog.showWait(activity)
        TwitterAuthClient().requestEmail(session, object : com.twitter.sdk.android.core.Callback<String>() {
            override fun success(result: Result<String>) {
                Track.event(Event.TwitterConnected)
                AppDialog.dismiss()
                val email = result.data
                // Credentials are stored before the listener runs, so Session already holds them
                // when it is notified.
                Session.updateTwitterCredentials(authToken.token, authToken.secret, session.userId, session.userName)
                listener.twitterLoginComplete(authToken.token, authToken.secret, session.userName, session.userId, email)
            }

            // A failed email request ends sign-in without calling the listener, even though the
            // SDK session already exists.
            override fun failure(exception: TwitterException) {
                AppDialog.dismiss()
                Snack.showError("Sorry, email is required for Twitter login")
            }
        })
    }

    /**
     * Uses execute(), so each page blocks the calling thread; returns an empty list when the
     * session lacks an id or a name.
     */
    fun fetchFriends(): List<TwitterUser> {
        val friends = mutableListOf<TwitterUser>()

        val userId = TwitterCore.getInstance().sessionManager?.activeSession?.userId
        val userName = TwitterCore.getInstance().sessionManager?.activeSession?.userName
        userId?.let { userId ->
            userName?.let { userName ->
                val logging = HttpLoggingInterceptor()
                // BODY logs full request and response bodies, and only in debug builds.
                if (Util.isDebugBuild()) {
                    logging.level = HttpLoggingInterceptor.Level.BODY
                } else {
                    logging.level = HttpLoggingInterceptor.Level.NONE
                }

                val client = TwitterClient(OkHttpClient.Builder().addInterceptor(logging).build())
                // Page through the followed accounts until the API reports cursor 0 or a page can't be read
                var cursor = -1L
                while (cursor != 0L) {
                    // Starts at 0, so a failed request, a missing body or unreadable JSON ends the
                    // loop rather than requesting the same cursor again.
                    var nextCursor = 0L
                    client.fetchFollowing(userId, userName, cursor).execute()?.body()?.string()?.let {
                        val response: TwitterUserResponse? = Serializer.fromJson(it, TwitterUserResponse::class.java)
                        friends.addAll(response?.users ?: emptyList())
                        if (response != null) {
                            nextCursor = response.nextCursor
                        }
                    }
                    cursor = nextCursor
                }
            }
        }

        return friends
    }

    /**
     * Retrofit leaves null query values out of the URL, so the default null count lets the API
     * choose the page size.
     */
    interface TwitterApiService {
        @GET("/1.1/friends/list.json")
        fun following(@Query("user_id") userId: Long?, @Query("screen_name") screenName: String?,
                      @Query("skip_status") skipStatus: Boolean?, @Query("include_user_entities") includeUserEntities: Boolean?,
                      @Query("count") count: Int? = null, @Query("cursor") cursor: Long): Call<ResponseBody>
    }

    /**
     * Bound to the active session when it is built, so a client made before sign-in or after
     * sign-out keeps that earlier session.
     */
    class TwitterClient(client: OkHttpClient) : TwitterApiClient(TwitterCore.getInstance().sessionManager.activeSession, client) {
        private val service
            get() = getService(TwitterApiService::class.java)

        fun fetchFollowing(twitterId: Long, twitterUsername: String, cursor: Long): Call<ResponseBody> {
            // skip_status true and include_user_entities false keep each returned user object
            // smaller.
            return service.following(twitterId, twitterUsername, true, false, null, cursor)
        }
    }

    /**
     * Gson mapping of one page of results; fetchFriends reads only users and nextCursor.
     */
    class TwitterUserResponse(
            val users: List<TwitterUser> = listOf(),
            @SerializedName("previous_cursor") val previousCursor: Long = 0,
            @SerializedName("next_cursor") val nextCursor: Long = 0,
            @SerializedName("previous_cursor_str") val previousCursorStr: String = "",
            @SerializedName("next_cursor_str") val nextCursorStr: String = ""
    )
}
