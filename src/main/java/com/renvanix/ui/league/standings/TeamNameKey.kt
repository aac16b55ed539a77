/*
 * Maps a standing to its team name, both as a lambda and as a Comparable-typed object.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

internal val TEAM_NAME_KEY = { it: TeamStanding -> it.name }

private object TeamNameKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> {
        return it.name as Comparable<Any>
    }
}
