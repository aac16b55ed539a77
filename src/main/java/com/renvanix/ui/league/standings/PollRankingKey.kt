/*
 * Maps a team standing to its poll ranking value.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

internal val POLL_RANKING_KEY = { it: TeamStanding -> it.pollRanking }
