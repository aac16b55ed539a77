package com.renvanix.util

import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.TrackUserRequest
import com.renvanix.events.TrackedUserEvent
import com.renvanix.model.UserDetail
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

object TrackedUsersManager {

    const val tag = "TrackedUsersManager"

    /**
     * List of tracked [UserDetail]s of the current authenticated user
     */
    var trackedUsers: List<UserDetail> = emptyList()
        private set

    /**
     * List of recently tracked [UserDetail]s of the current authenticated user
     */
    var recentlyTrackedUsers: List<UserDetail> = emptyList()
        private set

    /**
     * List of ids of tracked users of the current authenticated user
     */
    var trackedUserIds: List<Long> = emptyList()
        private set

    /**
     * Request of tracked [UserDetail]s of the current authenticated user
     */
    fun fetchTrackedUsers() {
        GlobalScope.launch(ApiScope.io) {
            ApiClient
                .trackUsers().body()?.let { res ->
                    val tracked = res.tracking.map { it.userDetail }
                    val recentlyTracked = res.recentlyTracked.map { it.userDetail }
                    updateTrackedUsers(tracked, recentlyTracked)
                }
        }
    }

    /**
     * A null id always returns false since tracked ids are non-null.
     */
    fun isTracked(userId: Long?): Boolean = trackedUserIds.contains(userId)

    /**
     * Update [TrackedUsersManager.trackedUsers], [TrackedUsersManager.recentlyTrackedUsers]
     * and [TrackedUsersManager.trackedUserIds]
     *
     * @param tracked list of tracked [UserDetail]
     * @param recentlyTracked list of recently tracked [UserDetail]
     */
    private fun updateTrackedUsers(
        tracked: List<UserDetail>,
        recentlyTracked: List<UserDetail>
    ) {
        trackedUsers = tracked
        // Ids are derived here so isTracked stays consistent with trackedUsers after every update.
        trackedUserIds = tracked.map { it.id }
        recentlyTrackedUsers = recentlyTracked
    }

    /**
     * Toggle tracking state
     *
     * @param user the [UserDetail] to toggle tracking state
     */
    fun updateTracking(user: UserDetail) {
        updateTracking(user, !isTracked(user.id))
    }

    /**
     * Update tracking state
     *
     * @param user the [UserDetail] to update tracking state
     * @param track whether the user should be tracked
     */
    fun updateTracking(user: UserDetail, track: Boolean) {
        val tracked = trackedUsers.toMutableList()
        val recentlyTracked = recentlyTrackedUsers.toMutableList()
        if (track) {
            // The add is not guarded, so tracking an already tracked user appends a duplicate
            // until the server response replaces the list.
            tracked.add(user)
            // Tracking and recently tracked are kept mutually exclusive for this user; remove is a
            // no-op when the user is absent.
            recentlyTracked.remove(user)
        } else {
            tracked.remove(user)
            recentlyTracked.add(user)
        }
        updateTrackedUsers(tracked, recentlyTracked)
        // Local lists are updated before the request so the UI reflects the change at once; the
        // server response then replaces them when a body arrives.
        GlobalScope.launch(ApiScope.io) {
            val body = TrackUserRequest(user.id)
            val res = if (!track)
                ApiClient.unTrackUser(body)
            else
                ApiClient.trackUser(body)
            res.body()?.let { body ->
                val tracking = body.tracking.map { it.userDetail }
                val recentlyTracked = body.recentlyTracked.map { it.userDetail }
                updateTrackedUsers(tracking, recentlyTracked)
            }
            // Reports false when the response has no body, in which case the optimistic local
            // state is left as it was.
            EventBus.getDefault().post(TrackedUserEvent(res.body() != null))
        }
        // Posted synchronously before the request completes, so listeners hear of the optimistic
        // change immediately; a second event follows with the real outcome.
        EventBus.getDefault().post(TrackedUserEvent(true))
    }
}
