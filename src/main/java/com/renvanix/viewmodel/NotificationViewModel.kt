/*
 * Exposes notification data held by NotificationRepo to the UI. Two LiveData streams mirror the
 * repo's own streams, two getters read the repo's current values on demand, and three methods pass
 * fetch and mark-read requests straight to the repo. Because those methods return nothing, callers
 * learn the outcome by observing the streams.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.renvanix.model.Notification
import com.renvanix.persistence.NotificationRepo

class NotificationViewModel : ViewModel() {

    val notificationsObserver: LiveData<Result<List<Notification>>>

    val unreadObserver: LiveData<Int>

    init {
        // The identity map passes each repo value through unchanged and exposes it as a read-only
        // LiveData. It observes the repo source only while this result has active observers.
        notificationsObserver = Transformations.map(NotificationRepo.notificationsObserver) { it }
        unreadObserver = Transformations.map(NotificationRepo.unreadObserver) { it }
    }

    val notifications: List<Notification>
        get() {
            return NotificationRepo.notifications
        }

    val unread: Int
        get() {
            return NotificationRepo.unreadNotifications
        }

    fun fetchNotifications() {
        NotificationRepo.fetchNotifications()
    }

    fun markAllNotificationsRead() {
        NotificationRepo.markAllNotificationsRead()
    }

    fun markNotificationRead(notification: Notification) {
        NotificationRepo.markNotificationRead(notification)
    }
}
