/*
 * Sort key that returns the conference ranking unchanged, so lower rankings come first in an
 * ascending sort.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

private object ConferenceRankingTiebreakKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> {
        return it.conferenceRanking as Comparable<Any>
    }
}
