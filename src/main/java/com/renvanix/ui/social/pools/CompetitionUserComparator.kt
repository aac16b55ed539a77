package com.renvanix.ui.social.pools

import com.renvanix.model.Competition

// Orders pool members by their handle's full name; missing names sort first.
class CompetitionUserComparator<T : Competition.CompetitionUser> : Comparator<T> {

    /**
     * Equal names return 0, so members with no name compare as equal.
     */
    override fun compare(o: T, o2: T): Int {
        return compareValues(o.userHandle?.fullName, o2.userHandle?.fullName)
    }
}
