/*
 * Fetches a competition by group id, then switches to ApiScope.main to either open
 * CompetitionActivity or show an error snack when the response body is null.
 */
package com.renvanix.ui.profile

import android.view.View
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.ui.social.pools.CompetitionActivity
import com.renvanix.util.Snack
import kotlinx.coroutines.withContext

suspend fun openCompetition(groupId: Long, view: View) {
    val response = ApiClient.getCompetition(groupId)

    withContext(ApiScope.main) {
        val competition = response.body()

        if (competition != null) {
            CompetitionActivity.open(competition, view.context)
        } else {
            Snack.showError("There was an issue locating this pool")
        }
    }
}
