/*
 * Sort key that returns the team name, so an ascending sort orders teams alphabetically.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

private object TeamNameLastKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> {
        return it.name as Comparable<Any>
    }
}
