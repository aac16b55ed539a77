package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

private object ConferenceRankingKey : (TeamStanding) -> Comparable<Any> {
    /**
     * Used unchanged, so an ascending sort puts ranking 1 before 2.
     */
    override fun invoke(it: TeamStanding): Comparable<Any> = it.conferenceRanking as Comparable<Any>
}
