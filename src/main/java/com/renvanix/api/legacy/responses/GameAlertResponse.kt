/*
 * Carries game alerts as Notification items, defaulting to an empty list.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.Notification

data class GameAlertResponse(val gameAlerts: List<Notification> = emptyList())
