/*
 * Holds a league id, time frame and stats mode. league looks the id up in AppConfig.leaguesOrdered
 * and gives null when the id is null or unmatched.
 */
package com.renvanix.persistence

import com.renvanix.api.response.PerformanceStats
import com.renvanix.model.League
import com.renvanix.util.AppConfig
import com.renvanix.util.StoredState

class ProfileFilterState(
    var leagueId: Int? = null,
    var timeFrame: TimeFrame = TimeFrame.last7,
    var statsMode: PerformanceStats.Mode = PerformanceStats.Mode.bankroll
) : StoredState {
    val league: League?
        get() {
            return AppConfig.leaguesOrdered.find { it.id == leagueId }
        }
}
