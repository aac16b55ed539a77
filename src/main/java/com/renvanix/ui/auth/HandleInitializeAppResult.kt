/*
 * Routes the outcome of app initialization after login: the progress dialog is dismissed first, OK
 * identifies the user for tracking, opens either location entry or the League tab and finishes the
 * auth screen, NoServer shows an error alert, and any other result is only logged.
 */
package com.renvanix.ui.auth

import com.renvanix.R
import com.renvanix.analytics.Track
import com.renvanix.application.InitializationTask
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.location.EnterLocationActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import timber.log.Timber

fun AuthActivity.handleInitializeAppResult(result: InitializationTask.Result) {
    AppDialog.dismiss()
    when (result) {
        InitializationTask.Result.OK -> {
            Track.identify()
            if (showEnterLocation) {
                EnterLocationActivity.open(this, true)
            } else {
                BaseTabBarActivity.openTab(TabBarItem.League, this)
            }
            finish()
        }
        InitializationTask.Result.NoServer -> {
            Snack.showErrorAlert(getString(R.string.noserver_login_lbl))
        }
        else -> {
            Timber.w("Login initialization, unhandled result: $result")
        }
    }
}
