/*
 * Runs start-up as a chain of gates. Each step the app cannot do without returns its Result at
 * once, so a later step runs only after every earlier one succeeded. The results are kept in
 * Session, which the rest of the app reads. The order of the steps must be kept: server, referral,
 * stored session, app user, leagues, then optional extras.
 */
package com.renvanix.application

import android.app.Activity
import com.renvanix.api.ApiClient
import com.renvanix.global.CrashLog
import com.renvanix.model.League
import com.renvanix.model.Session
import com.renvanix.persistence.UserRepo
import com.renvanix.util.ApiFailureException
import com.renvanix.util.ConnectionMgr
import com.renvanix.util.ReferralHelper
import timber.log.Timber

/**
 * Brings the app to a usable state at start and after a login: checks the server, restores the
 * stored session and loads what every screen needs (the app user, bankroll features, leagues).
 * Runs on an io coroutine; the caller routes on the [Result].
 */
object InitializationTask {

    enum class Result {
        /** Server up, user loaded: the app can open its tabs. */
        OK,
        /** No stored session, or the server refused it. */
        LoginRequired,
        /** The server is in maintenance mode. */
        Maintenance,
        /** The server did not answer or answered with an error. */
        NoServer,
        /** Anything else that went wrong. */
        Error
    }

    suspend fun initialize(activity: Activity): Result {
        // The server comes first: without it nothing else can be loaded.
        val serverResult = ConnectionMgr.checkServerConnection()
        // The server check reports in this same Result type, so any value other than OK goes
        // straight back to the caller unchanged.
        if (serverResult != Result.OK) {
            Timber.w("initialize: server check $serverResult")
            return serverResult
        }

        // A matched link from the web app signs its user in before the stored session is read.
        ReferralHelper.loginFromReferral()

        // After a login the session is already in memory; at start it is read from the database.
        if (!Session.hasLoggedInAccount) {
            Session.loadActiveAccount()
        }
        if (!Session.hasLoggedInAccount) {
            return Result.LoginRequired
        }

        // The app user; a refused session means the user has to log in again.
        try {
            UserRepo.appUserResponse()
        } catch (e: ApiFailureException) {
            Timber.w(e, "initialize: app user")
            // The range is inclusive, so 401, 402 and 403 all give LoginRequired; any other code,
            // such as 500, gives Error.
            return if (e.code in 401..403) Result.LoginRequired else Result.Error
        }
        // Set only after the app user loaded. BaseToolbarActivity reads this flag to recognise a
        // screen that was restored without a session.
        Session.isActive = true

        // Leagues are needed by every tab; without them the app cannot show anything.
        if (!League.loadLeagues()) {
            return Result.Error
        }

        // The rest only refines what is shown, so a failure is logged and the start goes on.
        try {
            League.loadAvailableLeaguesTrends()
        } catch (e: Exception) {
            CrashLog.record(e)
            Timber.e(e, "initialize: bet trend leagues")
        }
        try {
            // A null body or a null features field leaves the previous availableFeatures in place.
            ApiClient.features().body()?.features?.let {
                Session.info.availableFeatures = it
            }
        } catch (e: Exception) {
            CrashLog.record(e)
            Timber.e(e, "initialize: features")
        }

        // Branch learns who the user is; an account without its sharing link gets one.
        ReferralHelper.setUserIdentity()
        // isNullOrBlank covers both a missing link and an empty one.
        if (Session.account.referralUrl.isNullOrBlank()) {
            Session.initReferralUrl(activity)
        }

        return Result.OK
    }
}
