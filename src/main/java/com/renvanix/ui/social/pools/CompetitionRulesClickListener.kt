/*
 * Shows a pool's rules on tap, logging a screen view first. Rules already on the competition are
 * shown at once. Null or blank rules are fetched on the activity's API scope, then stored on the
 * shared competition object so later taps can skip the fetch. They are shown on ApiScope.main,
 * with an error snack if no body comes back.
 */
package com.renvanix.ui.social.pools

import android.view.View
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.model.Competition
import com.renvanix.util.Snack
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CompetitionRulesClickListener(
    private val competition: Competition,
    private val activity: CompetitionActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        Track.screen(Screen.PoolRules)
        if (competition.rules.isNullOrBlank()) {
            activity.apiScope.launch {
                val response = ApiClient.competitionRules(competition.id, null)
                withContext(ApiScope.main) {
                    val rulesResponse = response.body()
                    if (rulesResponse != null) {
                        // Fetched rules are stored on the competition and then shown.
                        competition.rules = rulesResponse.ruleText
                        activity.showRules()
                    } else {
                        Snack.showError("Rules not found")
                    }
                }
            }
        } else {
            activity.showRules()
        }
    }
}
