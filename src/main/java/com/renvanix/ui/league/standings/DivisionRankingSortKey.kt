/*
 * Yields a standing's division ranking as is, without negation.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

internal val DIVISION_RANKING_SORT_KEY = { it: TeamStanding -> it.divisionRanking }
