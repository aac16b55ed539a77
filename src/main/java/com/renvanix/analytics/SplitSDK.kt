/*
 * Wraps a Split feature-flag client for one user, created at most once per process through the
 * companion's getInstance. The constructor builds the client keyed by userId and registers an
 * SDK_READY listener that sets isReady. Treatment lookups and track calls forward to that client
 * and return null when no client exists. After the first call, getInstance returns the same
 * instance whatever context, key or user id later callers pass.
 */
package com.renvanix.analytics

import android.content.Context
import io.split.android.client.SplitClient
import io.split.android.client.SplitClientConfig
import io.split.android.client.SplitFactory
import io.split.android.client.SplitFactoryBuilder
import io.split.android.client.SplitResult
import io.split.android.client.api.Key
import io.split.android.client.events.SplitEvent
import io.split.android.client.events.SplitEventTask
import timber.log.Timber

/**
 * The constructor is private, so instances come only from getInstance, and userId stays readable
 * afterward.
 */
class SplitSDK private constructor(appContext: Context, apiKey: String, val userId: String) {
    private var client: SplitClient?

    init {
        Timber.d("init SPlitSDk $userId")
        val config = SplitClientConfig.builder().build()
        val factory: SplitFactory =
            SplitFactoryBuilder.build(apiKey, Key(userId), config, appContext)
        client = factory.client()
        if (client != null) {
            // The callback runs only when Split reports SDK_READY, so isReady stays false until
            // then and callers can check it before relying on treatments.
            client?.on(SplitEvent.SDK_READY, object : SplitEventTask() {
                override fun onPostExecutionView(client: SplitClient) {
                    isReady = true
                }
            })
        }
    }

    fun GetSplitTreatment(splitName: String, attributes: Map<String, Any>): String? {
        // The explicit null check plus safe call means a missing client yields null rather than a
        // default treatment.
        return if (client != null) client?.getTreatment(splitName, attributes) else null
    }

    fun getSplitTreatment(splitName: String): String? {
        Timber.d("splitName: $splitName")
        return if (client != null) client?.getTreatment(splitName) else null
    }

    fun GetSplitTreatmentWithConfig(
        splitName: String,
        attributes: Map<String, Any>
    ): SplitResult? {
        // SplitResult carries both the treatment string and its attached config, unlike the plain
        // getTreatment calls above.
        return if (client != null) client?.getTreatmentWithConfig(splitName, attributes) else null
    }

    fun SendTrackEvent(trackType: String, metricName: String, metricValue: Double): Boolean? {
        // Returns the Boolean from track, or null when there is no client, so null and false mean
        // different things to callers.
        return if (client != null) client?.track(trackType, metricName, metricValue) else null
    }

    fun SendTrackEvent(trackType: String, metricName: String): Boolean? {
        return if (client != null) client?.track(trackType, metricName) else null
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this false is
     * assigned after the init block above.
     */
    var isReady = false

    companion object {
        @Volatile
        private var INSTANCE: SplitSDK? = null
        fun getInstance(context: Context, apiKey: String, userId: String): SplitSDK {
            // Double-checked locking: the volatile read avoids locking once set, and the second
            // check inside synchronized stops two threads racing to build two factories.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SplitSDK(context, apiKey, userId).also { INSTANCE = it }
            }
        }

        enum class Treatments(val treatment: String) {
            CONSENSUS("Consensus"),
            ConsensusButton("game_consensus_button")
        }
    }
}
