/*
 * Checks device connectivity, probes server health, and shows offline notices.
 * checkServerConnection turns the healthcheck response into an initialization result. The offline
 * notice is throttled by a shared timestamp, so repeated checks do not stack snackbars.
 */
package com.renvanix.util

import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.application.InitializationTask
import com.renvanix.application.OnsideSports
import com.renvanix.global.CrashLog
import timber.log.Timber

object ConnectionMgr {

    private val TAG = ConnectionMgr::class.java.simpleName
    /**
     * Minimum gap of 30 seconds between two notices of the same kind.
     */
    private const val NOTIF_DELAY = 30000L
    private var lastOnlineNotif = 0L
    private var lastServerNotif = 0L

    @JvmStatic
    val isOnline: Boolean
        get() {
            // Gives false when the connectivity service is unavailable or there is no active
            // network.
            val cm = OnsideSports.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            cm?.activeNetworkInfo?.apply {
                return isConnected
            }
            return false
        }

    suspend fun checkServerConnection(): InitializationTask.Result {
        try {
            val response = ApiClient.healthcheck()
            val statusCode = response.code()
            // The 401 to 403 range is checked before isSuccessful, so auth failures become
            // LoginRequired rather than NoServer.
            if (statusCode in 401..403) {
                return InitializationTask.Result.LoginRequired
            }
            if (!response.isSuccessful) {
                return InitializationTask.Result.NoServer
            }
            val hasConnection = response.body()
            if (hasConnection?.maintenanceMode == true) {
                return InitializationTask.Result.Maintenance
            }
            // A successful response with a null body is reported as Error.
            return if (response.body() != null) InitializationTask.Result.OK else InitializationTask.Result.Error
        } catch (e: Exception) {
            CrashLog.record(e)
            Timber.e(e, "checkServerConnection")
        }
        return InitializationTask.Result.Error
    }

    @JvmStatic
    fun isOnlineIfNotNotify(): Boolean {
        if (isOnline) {
            return true
        }
        notifyNotOnline()
        return false
    }

    @JvmStatic
    fun notifyNotOnline() {
        if (showNotification(R.string.internetoffline_lbl, lastOnlineNotif)) {
            lastOnlineNotif = System.currentTimeMillis()
        }
    }

    /**
     * Suppresses the notice while still inside the delay: with the last notice at 10000 and now at
     * 35000, 10000 plus 30000 is greater than 35000, so it returns false. It also returns false
     * when no coordinator layout exists, which leaves the timestamp unchanged so a later call can
     * retry.
     */
    private fun showNotification(res: Int, lastNotif: Long): Boolean {
        if (lastNotif + NOTIF_DELAY > System.currentTimeMillis()) {
            return false
        }
        Snack.coordinatorLayout?.also { layout ->
            val snackBar = Snackbar.make(layout, res, Snackbar.LENGTH_INDEFINITE)
            snackBar.setAction("Dismiss") { snackBar.dismiss() }
            // The non-null assertion throws if the snackbar view has no snackbar_text; raising
            // maxLines to 6 lets long messages show in full.
            snackBar.view.findViewById<TextView>(R.id.snackbar_text)!!.apply {
                maxLines = 6
            }
            snackBar.show()
            Snack.showErrorWithDismiss(res)
            return true
        }
        return false
    }
}
