/*
 * Selector that returns an active user's rank as a nullable comparable key.
 */
package com.renvanix.ui.social.pools

import com.renvanix.model.Competition

object ActiveUserRank : (Competition.ActiveUser) -> Comparable<*>? {
    override fun invoke(receiver: Competition.ActiveUser): Comparable<*>? {
        return receiver.rank
    }
}
