/*
 * Sends exceptions to Firebase Crashlytics as non-fatal reports and strings as log lines.
 */
package com.renvanix.global

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashLog {
    fun record(t: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(t)
    }

    fun record(msg: String) {
        FirebaseCrashlytics.getInstance().log(msg)
    }
}
