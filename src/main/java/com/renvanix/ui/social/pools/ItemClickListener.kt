package com.renvanix.ui.social.pools

import android.view.View
import com.renvanix.model.Competition
import com.renvanix.ui.profile.ProfileActivity

/**
 * The position is fixed when the listener is built, so the item at that index must still be a
 * UserItem when the click arrives.
 */
class ItemClickListener(private val adapter: CompetitionActivity.ListAdapter, private val pos: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        val listUser = adapter.activity.items[pos] as CompetitionActivity.UserItem
        when (listUser.user) {
            is Competition.ActiveUser -> {
                // Active members open the pool-specific view; anyone else falls back to their
                // public profile by handle.
                CompetitionUserActivity.open(adapter.activity.competition, listUser.user, adapter.activity)
            }
            else -> {
                ProfileActivity.open(adapter.activity, listUser.user.userHandle)
            }
        }
    }
}
