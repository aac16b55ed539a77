package com.renvanix.ui.social.pools

/**
 * Forwards invite actions from the detail view to the activity.
 */
class InviteDetailListener(private val adapter: CompetitionActivity.ListAdapter) : CompetitionInviteDetailView.InviteListener {
    override fun inviteAccepted() {
        adapter.activity.acceptInvite()
    }

    override fun inviteDeclined() {
        adapter.activity.declineInvite()
    }
}
