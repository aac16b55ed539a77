/*
 * Applies the wrapped comparator first and breaks its ties by Game id, so two games with equal
 * start dates fall back to id order. Items are cast to Game only on a tie.
 */
package com.renvanix.ui.league.gamelist

import com.renvanix.model.Game

class ThenByComparator<T>(private val thenBy: Comparator<T>) : Comparator<T> {

    override fun compare(o1: T?, o2: T?): Int {
        val comparison = thenBy.compare(o1, o2)
        return when {
            comparison == 0 -> compareValues((o1 as Game).id, (o2 as Game).id)
            else  -> comparison
        }
    }

}
