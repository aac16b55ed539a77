/*
 * Maps each correlated-pick notification key to whether that notification is in the enabled set.
 */
package com.renvanix.api.request

import com.renvanix.global.PushNotification

class CorrelatedPickNotificationRequest(enabled: Set<PushNotification>) : NotificationRequest {
    private var correlatedPicks = mutableMapOf<String, Boolean>()

    /**
     * Every listed notification gets an explicit true or false, so disabled ones are recorded as
     * false rather than left out.
     */
    init {
        for (n in PushNotification.correlatedPickNotifs) {
            correlatedPicks[n.key] = n in enabled
        }
    }
}
