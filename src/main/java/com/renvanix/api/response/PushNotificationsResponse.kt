/*
 * Carries notification flags, each PushNotification mapped to a Boolean, and tracked users keyed
 * by string.
 */
package com.renvanix.api.response

import com.renvanix.api.request.TrackedUserNotification
import com.renvanix.global.PushNotification

class PushNotificationsResponse(val correlatedPicks: Map<PushNotification, Boolean> = mapOf(),
                                val trackedUsers: Map<String, TrackedUserNotification>)
