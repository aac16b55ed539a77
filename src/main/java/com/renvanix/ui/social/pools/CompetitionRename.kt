/*
 * Extension on CompetitionActivity that sends a new pool name, then on ApiScope.main dismisses the
 * open dialog and handles the result. A returned competition refreshes the session's competitions,
 * replaces the activity's competition and redraws its views; a missing body shows an error.
 */
package com.renvanix.ui.social.pools

import android.widget.EditText
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.model.Session
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.withContext

internal suspend fun CompetitionActivity.renameCompetition(input: EditText) {
    // Throws if the competition id is null.
    val response = ApiClient.competitionRename(competition.id!!, input.text.toString())
    withContext(ApiScope.main) {
        AppDialog.dismiss()
        val updatedCompetition = response.body()
        if (updatedCompetition != null) {
            Session.fetchCompetitions()
            Snack.show("Pool name changed")
            competition = updatedCompetition
            updateViews()
        } else {
            Snack.showError("There was an issue updating this pool's name")
        }
    }
}
