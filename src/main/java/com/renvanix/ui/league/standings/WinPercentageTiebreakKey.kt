/*
 * Sort key that negates win percentage (a null counts as 0), so 0.75 sorts ahead of 0.5.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

private object WinPercentageTiebreakKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> {
        return (-(it.winPercentage ?: 0f)) as Comparable<Any>
    }
}
