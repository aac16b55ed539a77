/*
 * Returns an active user's full name from its handle, or null without one.
 */
package com.renvanix.ui.social.pools

import com.renvanix.model.Competition

object ActiveUserFullName : (Competition.ActiveUser) -> Comparable<*>? {
    override fun invoke(receiver: Competition.ActiveUser): Comparable<*>? {
        return receiver.userHandle?.fullName
    }
}
