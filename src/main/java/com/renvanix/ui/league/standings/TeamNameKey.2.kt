package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding

private object TeamNameKey : (TeamStanding) -> Comparable<Any> {
    override fun invoke(it: TeamStanding): Comparable<Any> {
        // Names compare as strings, so this orders teams alphabetically.
        return it.name as Comparable<Any>
    }
}
