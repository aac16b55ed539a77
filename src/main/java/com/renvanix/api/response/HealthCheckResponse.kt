/*
 * Carries a health check result: a success flag plus maintenance mode, which defaults to off.
 */
package com.renvanix.api.response

class HealthCheckResponse(
    val maintenanceMode: Boolean = false,
    val success: Boolean)
