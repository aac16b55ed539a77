/*
 * Holds per-notification on/off flags and an optional daily count for one tracked user.
 */
package com.renvanix.api.request

import com.renvanix.global.PushNotification

class TrackedUserNotification(
    val leagues: Map<PushNotification, Boolean>,
    val notifsPerDay: Int?
)
