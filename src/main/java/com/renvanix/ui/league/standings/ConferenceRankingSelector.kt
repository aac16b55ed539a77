/*
 * Maps a team standing to its conference ranking value.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

internal val CONFERENCE_RANKING_SELECTOR = { it: TeamStanding -> it.conferenceRanking }
