/*
 * Marker type for notification bodies, which are sent as JSON through JsonBodyRequest.
 */
package com.renvanix.api.request

interface NotificationRequest : JsonBodyRequest
