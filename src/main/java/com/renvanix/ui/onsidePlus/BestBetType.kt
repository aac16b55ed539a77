/*
 * Names three best-bet screens, each with a label and an emptyLabel phrase; Complete is the only
 * type whose two differ.
 */
package com.renvanix.ui.onsidePlus

enum class BestBetType {
	ComingUp, Complete, BetTrends;

	val label: String get() = when (this) {
		ComingUp -> "Best Bets"
		Complete -> "Complete"
		else -> "Bet Trends"
	}

	val emptyLabel: String get() = when (this) {
		ComingUp -> "Best Bets"
		Complete -> "completed Best Bets for this day"
		else -> "Bet Trends"
	}
}
