/*
 * Sort key that returns the team name unchanged, giving alphabetical order for ties.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

private object TeamNameTiebreakKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> {
        return it.name as Comparable<Any>
    }
}
