package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

// Negated so that more points over the last six games sort first
internal val NEGATED_LAST6_POINTS_FOR_KEY = { it: TeamStanding -> -it.last6PointsFor }
