package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

/**
 * Sorts by name in plain string order, which is case-sensitive.
 */
internal val TEAM_NAME_KEY = { it: TeamStanding -> it.name }
