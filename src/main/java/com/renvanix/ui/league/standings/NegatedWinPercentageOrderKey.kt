package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

// Negated so that higher win percentages sort first
internal val NEGATED_WIN_PERCENTAGE_ORDER_KEY = { it: TeamStanding -> -(it.winPercentage ?: 0f) }
