/*
 * Orders items by Game startDate through compareValues; any item that is null or not a Game makes
 * the cast throw.
 */
package com.renvanix.ui.league.gamelist

import com.renvanix.model.Game

class StartDateComparator<T> : Comparator<T> {

    override fun compare(o1: T?, o2: T?): Int {
        return compareValues((o1 as Game).startDate, (o2 as Game).startDate)
    }

}
