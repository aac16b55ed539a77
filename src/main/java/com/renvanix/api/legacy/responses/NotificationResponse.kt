/*
 * Holds an unread count and a notification list, defaulting to zero and empty.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.Notification

data class NotificationResponse(
    val unreadCount: Int? = 0,
    val notifications: List<Notification> = emptyList()
)
