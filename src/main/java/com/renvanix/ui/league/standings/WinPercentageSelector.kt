/*
 * Maps a team standing to its raw, unnegated win percentage.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

internal val WIN_PERCENTAGE_SELECTOR = { it: TeamStanding -> it.winPercentage }
