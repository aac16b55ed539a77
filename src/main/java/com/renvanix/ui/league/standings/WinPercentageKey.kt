/*
 * The lambda yields the raw win percentage, while the object negates it with null read as 0, so
 * 0.75 keys as -0.75.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

internal val WIN_PERCENTAGE_KEY = { it: TeamStanding -> it.winPercentage }

private object WinPercentageKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> {
        return -(it.winPercentage ?: 0f) as Comparable<Any>
    }
}
