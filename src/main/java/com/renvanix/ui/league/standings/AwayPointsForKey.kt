/*
 * Sort key for standings: negates away points so that higher totals come first in an ascending
 * sort.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

private object AwayPointsForKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> {
        return -it.awayPointsFor as Comparable<Any>
    }
}
