package com.renvanix.ui.league.standings

import com.renvanix.model.TeamStanding
import java.util.Comparator

// Negated so that higher ratings sort first
internal class WprRatingComparator<T> : Comparator<T> {
	/**
	 * A null rating counts as 0, so unrated teams sort after positive ratings; both casts throw if
	 * either item isn't a TeamStanding.
	 */
	override fun compare(a: T, b: T) =
		compareValues(-((a as TeamStanding).wprRatingRaw ?: 0f), -((b as TeamStanding).wprRatingRaw ?: 0f))
}
