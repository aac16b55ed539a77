package com.renvanix.ui.social.pools

import android.content.DialogInterface
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.model.Session
import com.renvanix.util.CompetitionMgr
import com.renvanix.util.Snack
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AcceptInviteListener(private val activity: CompetitionActivity) : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface?, p1: Int) {
        // The request runs on the activity's API scope; results are applied back on the main
        // dispatcher.
        activity.apiScope.launch {
            val res = ApiClient.competitionAccept(activity.competition.id)
            withContext(ApiScope.main) {
                val competition = res.body()
                // A null body counts as failure, so an empty successful response shows the error
                // too.
                if (competition != null) {
                    // Refreshes the cached pool list so the membership change shows elsewhere.
                    Session.fetchCompetitions()
                    // The views are refreshed only after any existing picks are checked against
                    // the newly joined pool.
                    CompetitionMgr.checkExistingPicks(competition, object: CompetitionMgr.ExistingPickListener {
                        override fun onComplete() {
                            activity.updateViews()
                        }
                    }, activity)
                    Snack.show("Invite Accepted")
                } else {
                    Snack.showError("There was an error accepting this invite")
                }
            }
        }
    }
}
