/*
 * Receives Firebase Cloud Messaging events: each incoming message is logged and handed to PushMgr.
 * Each new registration token is passed to Session.
 */
package com.renvanix.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renvanix.model.Session
import com.renvanix.notifications.PushMgr
import timber.log.Timber

class OnsideFcmService: FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Timber.d("onMessageReceived: $message")
        PushMgr.pushNotificationReceived(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Session.updatePushToken(token)
    }
}
