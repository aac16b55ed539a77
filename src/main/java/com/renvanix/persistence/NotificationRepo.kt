/*
 * Keeps an in-memory list of notifications and an unread count, and publishes both through two
 * LiveData objects. fetchNotifications loads notifications and game alerts on an ApiScope.io
 * coroutine, merges them, and posts the result. The mark-read methods change read flags in place,
 * report non-game-alert ids to the server, and post new values. Every update uses postValue, so
 * callers need not be on the main thread.
 */
package com.renvanix.persistence

import androidx.lifecycle.MutableLiveData

import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.model.Notification
import com.renvanix.model.Session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.joda.time.DateTime

import timber.log.Timber

object NotificationRepo {
    var notifications = listOf<Notification>()
        private set
    var unreadNotifications = 0
        private set

    private val _notificationsObserver: MutableLiveData<Result<List<Notification>>> by lazy {
        MutableLiveData<Result<List<Notification>>>()
    }
    val notificationsObserver: MutableLiveData<Result<List<Notification>>>
        get() {
            return _notificationsObserver
        }

    private val _unreadObserver: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }
    val unreadObserver: MutableLiveData<Int>
        get() {
            return _unreadObserver
        }

    fun fetchNotifications() {
        CoroutineScope(ApiScope.io).launch {
            try {
                // A missing body yields an empty list rather than a failure.
                val notifications = (ApiClient.notifications().body()?.notifications
                    ?: listOf()).toMutableList()
                val gameAlerts = ApiClient.gameAlerts().body()?.gameAlerts

                // merge game alerts into the list, keeping the read state of known ones
                gameAlerts?.forEach {
                    // The alert is matched by Notification equality against the previous fetch's
                    // list, so a read flag set locally survives the refresh. A new alert counts as
                    // read when modified before gameAlertsLastViewed. For example, modified at
                    // 1000 ms with last viewed at 2000 ms gives read, and a missing value counts
                    // as 0.
                    val existing = this@NotificationRepo.notifications.indexOf(it)
                    if (existing > -1) {
                        it.read = this@NotificationRepo.notifications[existing].read
                    } else {
                        it.read =
                            (it.modifiedDt?.millis ?: 0) < (Session.account.gameAlertsLastViewed
                                ?: 0)

                    }
                    notifications.add(it)
                }

                // Items without modifiedDt fail the == true check and are dropped. The rest are
                // sorted oldest first.
                val weekAgo = DateTime.now().minusWeeks(1)
                this@NotificationRepo.notifications =
                    notifications.filter { it.modifiedDt?.isAfter(weekAgo) == true }.sortedBy {
                        it.modifiedDt
                    }
                unreadNotifications = this@NotificationRepo.notifications.filter { !it.read }.size
                notificationsObserver.postValue(Result.success(this@NotificationRepo.notifications))
                unreadObserver.postValue(unreadNotifications)
            } catch (e: Throwable) {
                Timber.e(e)
                notificationsObserver.postValue(Result.failure(e))
            }
        }
    }

    /**
     * Only an item with the same id in the current list is changed. The count drops only if it was
     * unread, so repeated calls leave it unchanged.
     */
    fun markNotificationRead(notification: Notification) {
        notifications.find { it.id == notification.id }?.let {
            val wasUnread = !it.read
            it.read = true
            if (!it.isGameAlert()) {
                notificationRead(it.id)
            }
            if (wasUnread) {
                unreadNotifications--
            }
            unreadObserver.postValue(unreadNotifications)
            notificationsObserver.postValue(Result.success(notifications))
        }
    }

    /**
     * Errors are only logged; local read flags are not reverted.
     */
    private fun notificationRead(ids: String) {
        CoroutineScope(ApiScope.io).launch {
            try {
                ApiClient.notificationRead(ids)
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    }

    /**
     * Game alerts are not sent by id. Instead gameAlertsLastViewed is set to now and saved, so the
     * refetch marks them read and also posts the new list.
     */
    fun markAllNotificationsRead() {
        val ids = mutableListOf<String>()
        notifications.filter { !it.read }.forEach {
            it.read = true
            if (!it.isGameAlert()) {
                ids.add(it.id)
            }
        }
        unreadNotifications = 0
        unreadObserver.postValue(unreadNotifications)
        notificationRead(ids.joinToString(","))
        Session.account.gameAlertsLastViewed = System.currentTimeMillis()
        Session.saveAccount()
        fetchNotifications()
    }
}
