package com.renvanix.ui.social.pools

import android.content.DialogInterface
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.model.Session
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeleteCompetitionListener(val activity: CompetitionActivity) : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface, p1: Int) {
        activity.apiScope.launch {
            // The call is launched first, but the code below runs before it returns, so the wait
            // dialog is shown right away.
            val res = ApiClient.competitionDelete(activity.competition.id!!)
            withContext(ApiScope.main) {
                // The wait dialog is dismissed on both success and failure.
                AppDialog.dismiss()
                if (res.isSuccessful) {
                    Session.fetchCompetitions()
                    // The message is queued for the next screen because this activity is closing.
                    Snack.showInNextActivity("Pool deleted")
                    activity.finish()
                } else {
                    Snack.showError("There was an issue deleting this pool")
                }
            }
        }
        p0.dismiss()
        AppDialog.showWaitWithDelay(activity)
    }
}
