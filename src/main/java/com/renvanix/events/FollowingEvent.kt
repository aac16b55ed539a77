/*
 * Bundles the followed item with its follow state, which is read from Session exactly once, when
 * the event is built.
 */
package com.renvanix.events

import com.renvanix.model.Session
import com.renvanix.ui.global.Followable

/**
 * Posted after a follow or un-follow request finished, whether it succeeded or not.
 * [isFollowing] is the state held by [Session] when the event was made, so it is the real state.
 */
class FollowingEvent(val followable: Followable) {
    val isFollowing: Boolean = Session.isFollowing(followable)
}
