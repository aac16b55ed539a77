/*
 * Serializable snapshot of available and maximum drip and ads amounts, their next times, and an
 * optional interval in seconds.
 */
package com.renvanix.api.response

import org.joda.time.DateTime
import java.io.Serializable

class DripResponse(
        val availableDrip: Float = 0f,
        val availableAds: Float = 0f,
        val nextDripTime: DateTime? = null,
        val nextAdsTime: DateTime? = null,
        val maxDrip: Float = 0f,
        val maxAds: Float = 0f,
        val dripIntervalSeconds: Int? = null): Serializable
