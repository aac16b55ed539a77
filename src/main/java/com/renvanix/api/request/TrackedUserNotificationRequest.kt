/*
 * Builds the notification settings for one tracked user, stored under that user's id.
 */
package com.renvanix.api.request

import com.renvanix.global.PushNotification

class TrackedUserNotificationRequest(userId: Long, enabled: Set<PushNotification>, notifsPerDay: Int? = null): NotificationRequest {
    private var trackedUsers = mutableMapOf<String, TrackedUserNotification>()

    init {
        val notifs = mutableMapOf<PushNotification, Boolean>()
        // Every trackUsers notification gets an explicit true or false entry; members of enabled
        // outside trackUsers are ignored.
        for (notification in PushNotification.trackUsers)
            notifs[notification] = enabled.contains(notification)
        // The map key is the user id as a string, for example 42 becomes "42".
        trackedUsers["$userId"] = TrackedUserNotification(notifs, notifsPerDay)
    }
}
