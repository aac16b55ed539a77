/*
 * Shows a screen of push-notification toggles in four sections, built after a network fetch of the
 * account's correlated-pick settings. onCreate loads that set on apiScope, then switches to the
 * main dispatcher and builds each section with addPushSection. Each toggle writes into one of two
 * in-memory stores: onsidePushSetting for correlated picks and pushSettings for everything else.
 * Nothing is sent while the screen is open: onDestroy calls saveSettings, which posts the
 * correlated-pick set only if it was loaded and the other toggles only if any were touched.
 */
package com.renvanix.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.CorrelatedPickNotificationRequest
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.global.PushNotification
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.util.Utils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class PushSettingsActivity : BaseToolbarActivity() {

    override val contentResource = R.layout.activity_settings_push

    /**
     * Holds only the toggles the user changed during this visit, keyed by notification. Untouched
     * ones never appear, so an empty map means there is nothing to send.
     */
    private var pushSettings = mutableMapOf<PushNotification, Boolean>()
    /**
     * Set of correlated-pick notifications that are currently enabled. The fetch replaces it
     * wholesale, and the toggles then edit it in place.
     */
    var onsidePushSetting = mutableSetOf<PushNotification>()
    /**
     * Written on the apiScope coroutine and read in onDestroy. It keeps saveSettings from posting
     * the initial empty set when the fetch never delivered correlatedPicks.
     */
    @Volatile
    private var onsidePushSettingLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.title = "Notification Settings"

        toolbar.showRefreshing()

        // The sections are built only if the response body has correlatedPicks; otherwise the
        // screen stays empty and only the refresh indicator is hidden.
        apiScope.launch {
            val response = ApiClient.allPushNotifications()
            response.body()?.correlatedPicks?.let {
                // Keeps only the keys whose value is true, for example {A=true, B=false} gives
                // {A}.
                onsidePushSetting = it.filterValues { it }.map { it.key }.toMutableSet()
                onsidePushSettingLoaded = true
                Timber.e("onsidePushSetting: $onsidePushSetting")

                Track.event(Event.OnsidePlusManageAlertsClick, mapOf(Property.filterSettings to onsidePushSetting.joinToString(",")))

                withContext(ApiScope.main) {
                    val header = getString(R.string.pushnotifications_lbl)
                    addPushSection(PushNotification.correlatedPickNotifs, "$header - Best Bets")
                    addPushSection(PushNotification.gameNotifs, "$header - ${getString(R.string.gamealerts_lbl)}")
                    addPushSection(PushNotification.oddsNotifs, "$header - ${getString(R.string.oddsalerts_lbl)}")
                    addPushSection(PushNotification.socialNotifs, "$header - ${getString(R.string.socialalerts_lbl)}")
                    toolbar.hideRefreshing()
                }
            }
            // Runs on every path, including a missing body, so the refresh indicator is cleared
            // even when no section was built.
            withContext(ApiScope.main) {
                toolbar.hideRefreshing()
            }
        }
        EventOld.log("Settings")
    }

    internal fun addPushSection(apns: List<PushNotification>, header: String) {
        val inflater = LayoutInflater.from(this)

        (inflater.inflateAndAdd(R.layout.view_setting_apns_header, findViewById<LinearLayout>(R.id.pushLayout)!!) as TextView).apply {
            text = header
        }

        for (apn in apns) {
            // Correlated picks start from the fetched set, and all other notifications start from
            // the default list.
            var checked = if (PushNotification.correlatedPickNotifs.contains(apn)) {
                onsidePushSetting.contains(apn)
            } else {
                PushNotification.defaultEnabled.contains(apn)
            }
            // A value stored on the account overrides the default
            Session.account.generalPushSettings?.get(apn.key)?.let {
                // This also applies to correlated picks, so a value stored on the account wins
                // over the fetched set for the initial check state.
                checked = it
            }

            (inflater.inflateAndAdd(R.layout.view_settings_apns_item, findViewById<LinearLayout>(R.id.pushLayout)!!) as PushNotificationSettingView)
            .initialize(apn, checked, object : PushNotification.ChangeListener {
                override fun onPushNotificationChanged(notification: PushNotification, enabled: Boolean) {
                    if (PushNotification.correlatedPickNotifs.contains(notification)) {
                        if (enabled) {
                            onsidePushSetting.add(notification)
                        } else {
                            onsidePushSetting.remove(notification)
                        }
                    } else {
                        // Recorded even if the user flips a toggle back to its starting value, so
                        // that entry is still sent on save.
                        pushSettings[notification] = enabled
                    }

                    Track.event(Event.NotificationSettings, mapOf(Property.type to notification.name, Property.propertyValue to if (enabled) "enabled" else "disabled"))
                }
            })
        }
    }

    override fun onDestroy() {
        // Settings are persisted only here, so leaving the screen is what commits the changes.
        saveSettings()
        super.onDestroy()
    }

    private fun saveSettings() {
        if (onsidePushSettingLoaded) {
            GlobalScope.launch(ApiScope.io) {
                ApiClient.setNotifications(CorrelatedPickNotificationRequest(onsidePushSetting))
            }
        }

        // This early return skips only the general settings; the correlated-pick request above has
        // already been launched.
        if (pushSettings.isEmpty()) {
            return
        }

        Utils.runOnBackgroundThread {
            val push = mutableListOf<String>()
            val noPush = mutableListOf<String>()
            // Each changed key goes into exactly one of push or noPush, and the local account copy
            // is updated before the request is sent.
            for (notif in pushSettings.keys) {
                if (pushSettings[notif] == true) {
                    push.add(notif.key)
                } else {
                    noPush.add(notif.key)
                }
                Session.account.updatePushValue(notif.key, pushSettings[notif] == true)
            }

            // Not apiScope: this runs from onDestroy, when that scope is already cancelled.
            GlobalScope.launch(ApiScope.io) {
                ApiClient.pushSettings(push, noPush)
                // Runs after the pushSettings call returns in the same coroutine, so the local
                // account is stored only once the request has finished.
                Session.saveAccount()
            }
        }
    }

    companion object {

        /**
         * Entry point for other screens; it needs no extras because all state is fetched in
         * onCreate.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, PushSettingsActivity::class.java))
        }

    }
}
