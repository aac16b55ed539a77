/*
 * Carries a notification count from the API, which defaults to zero when absent.
 */
package com.renvanix.api.response

class NotificationCountResponse(
    val count: Int = 0
)
