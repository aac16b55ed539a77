/*
 * Orders standings by ascending heavyweight rank, so 2 precedes 5; both arguments are cast to
 * TeamStanding, which throws on any other type.
 */
package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding
import java.util.Comparator

internal class HeavyWeightRankComparator<T> : Comparator<T> {
	override fun compare(a: T, b: T) =
		compareValues((a as TeamStanding).heavyWeight.rank, (b as TeamStanding).heavyWeight.rank)
}
