/*
 * Maps a standing to its conference ranking, both as a plain lambda and as an object typed to
 * Comparable<Any>.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

internal val CONFERENCE_RANKING_KEY = { it: TeamStanding -> it.conferenceRanking }

private object ConferenceRankingKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> = it.conferenceRanking as Comparable<Any>
}
