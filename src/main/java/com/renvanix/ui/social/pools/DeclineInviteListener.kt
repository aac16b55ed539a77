package com.renvanix.ui.social.pools

import android.content.DialogInterface
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.model.Session
import com.renvanix.util.Snack
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeclineInviteListener(private val activity: CompetitionActivity) : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface?, p1: Int) {
        activity.apiScope.launch {
            val res = ApiClient.competitionDecline(activity.competition.id)
            withContext(ApiScope.main) {
                val competition = res.body()
                // A null body is treated as failure even when the call itself succeeded.
                if (competition != null) {
                    Session.fetchCompetitions()
                    // The message is queued for the next screen because this activity finishes
                    // immediately after.
                    Snack.showInNextActivity("Invite Declined")
                    activity.finish()
                } else {
                    Snack.showError("There was an error declining this invite")
                }
            }
        }
    }
}
