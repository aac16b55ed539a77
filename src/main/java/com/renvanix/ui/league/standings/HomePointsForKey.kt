/*
 * Sort key for standings: negates home points, so 30 becomes -30 and sorts ahead of 20 (-20).
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

private object HomePointsForKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> {
        return -it.homePointsFor as Comparable<Any>
    }
}
