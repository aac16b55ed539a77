/*
 * Holds the scope, type and unit choices for the last-five matchup view. load never reads storage
 * and always returns a new Full, Spread, "full" filter. Nothing here saves it.
 */
package com.renvanix.model.filter

import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType

class MatchUpLast5Filter(var scope: LineScope?, var type: LineType?, var unit: String?) {

    companion object {
        private const val key = "MatchUpLast5Filter"

        fun load(): MatchUpLast5Filter {
            return getDefaultFilter()
        }

        private fun getDefaultFilter(): MatchUpLast5Filter {
            return MatchUpLast5Filter(LineScope.Full, LineType.Spread, "full")
        }
    }

    override fun toString(): String {
        return "MatchUpLast5Filter(scope=$scope, type=$type, unit=$unit)"
    }
}
