/*
 * Maps betting market kinds between server keys and display text. fromServer reads a market key
 * into a value, queryParam gives the key to send back, and getName, getNameSentiment, label and
 * labelShort build on-screen wording, the last three using the game's sport and teams. Values with
 * no case in a mapping yield an empty string.
 */
package com.renvanix.model.betting

import com.renvanix.R
import com.renvanix.extensions.lowercased
import com.renvanix.extensions.str
import com.renvanix.model.Game
import com.renvanix.model.Line
import timber.log.Timber

enum class LineType {
	None,
	MoneyLine,
	Spread,
	OverUnder,
	GoalNoGoal,
	BothTeamsToScore,
	DoubleChance,
	TeamTotal,
	TeamTotalHome,
	TeamTotalAway,
	Total,
	OneH;

	/**
	 * Each value except None maps to a key that fromServer also accepts, so a type sent as a query
	 * parameter reads back as the same type.
	 */
	val queryParam: String
		get() = when (this) {
			Spread -> "point_spread"
			MoneyLine -> "money_line"
			OverUnder -> "over_under"
			GoalNoGoal -> "goal_no_goal"
			BothTeamsToScore -> "both_teams_to_score"
			DoubleChance -> "double_chance"
			TeamTotal -> "team_total"
			TeamTotalHome-> "team_home_total"
			TeamTotalAway-> "team_away_total"
			Total-> "total"
			OneH-> "1h"
			else -> ""
		}

	/**
	 * OverUnder, Total and all three team-total kinds share the heading "Total".
	 */
	val getName: String
		get() = when (this) {
			Spread -> "Spread"
			MoneyLine -> "MoneyLine"
			OverUnder -> "Total"
			TeamTotal,TeamTotalHome,TeamTotalAway-> "Total"
			Total-> "Total"
			OneH -> "1H Spread"
			else -> ""
		}

	/**
	 * Captions are split over two lines by a newline; the home and away team totals put that
	 * team's short name on the first line.
	 */
	fun getNameSentiment(game: Game): String {
		return when (this) {
			Spread -> "Spread"
			MoneyLine -> "Money\nLine"
			OverUnder -> "Over\nUnder"
			TeamTotal -> "Team\nTotal"
			TeamTotalHome -> "${game.homeTeam.shortName}\nTotal"
			TeamTotalAway-> "${game.awayTeam.shortName}\nTotal"
			else -> ""
		}
	}

	/**
	 * For Spread, soccer is checked first, then baseball, then hockey, and any other sport gets
	 * the generic spread label. For team totals with a line, isHomeOdds picks which team's short
	 * name follows the label.
	 */
	fun label(game: Game,totalLabel:Boolean=false, line: Line?=null): String {
		var label = when (this) {
			MoneyLine -> if (game.isSoccer) R.string.threeway_lbl.str else R.string.moneyline_lbl.str
			OverUnder -> if (totalLabel) R.string.total_lbl.str else R.string.overunder_lbl.str
			Spread -> when {
				game.isSoccer -> R.string.asianhandicap_lbl.str
				game.isBaseball -> R.string.runline_lbl.str
				game.isHockey -> R.string.puckline_lbl.str
				else ->R.string.spread_lbl.str
			}
			TeamTotal,TeamTotalHome,TeamTotalAway-> {
				if (line != null) {
					val teamName = if (line.isHomeOdds) game.homeTeam.shortName else game.awayTeam.shortName
					R.string.teamtotal_lbl.str + " - ${teamName}"
				} else {
					R.string.teamtotal_lbl.str
				}
			}
			else -> ""
		}

		// Prefix the label with the line's sub type, if any
		if (line != null) {
			// For example, sub type "1H" turns "Spread" into "1H-Spread"; labelShort adds no such
			// prefix.
			line.subType?.let {
				label = "${it}-${label}"
			}
		}

		return label
	}

	/**
	 * Passes no line, so the label gets no team name or sub type prefix.
	 */
	fun label(game: Game): String {
		return label(game, false, null)
	}

	fun label(game: Game, isTotal: Boolean): String {
		return label(game, isTotal, null )
	}
	/**
	 * All three team-total kinds give the same abbreviation whether or not a line is passed.
	 */
	fun labelShort(game: Game,totalLabel:Boolean=false, line: Line?=null): String {
		val label = when (this) {
			MoneyLine -> if (game.isSoccer) R.string._3way_lbl.str else R.string.ml_lbl.str
			OverUnder -> if (totalLabel) R.string.total_acronmym_lbl.str else R.string.ou_lbl.str
			Spread -> when {
				game.isSoccer -> R.string.handicap_lbl.str
				game.isBaseball -> R.string.rl_lbl.str
				game.isHockey -> R.string.pl_lbl.str
				else ->R.string.spread_lbl.str
			}
			TeamTotal,TeamTotalHome,TeamTotalAway-> {
				if (line != null) {
					val teamName = if (line.isHomeOdds) game.homeTeam.shortName else game.awayTeam.shortName
					R.string.tt_lbl.str
				} else {
					R.string.tt_lbl.str
				}
			}
			else -> ""
		}

		return label
	}

	companion object {
		/**
		 * Both the underscored and the joined spelling of a key are accepted, so "money_line" and
		 * "moneyline" both give MoneyLine; a null key gives None without a warning.
		 */
		fun fromServer(str: String?): LineType {
			val in_str = str?.lowercased
			return when (in_str) {
				null -> None
				"overunder" -> OverUnder
				"1h" -> OneH
				"money_line" -> MoneyLine
				"moneyline" -> MoneyLine
				"goal_no_goal" -> GoalNoGoal
				"goalnogoal" -> GoalNoGoal
				"double_chance" -> DoubleChance
				"doublechance" -> DoubleChance
				"both_teams_to_score" -> BothTeamsToScore
				"bothteamstoscore" -> BothTeamsToScore
				"team_away_total" -> TeamTotalAway
				"teamtotalaway" -> TeamTotalAway
				"team_home_total" -> TeamTotalHome
				"teamtotalhome" -> TeamTotalHome
				"team_total" -> TeamTotal
				"teamtotal" -> TeamTotal
				"over_under" -> OverUnder
				"point_spread" -> Spread
				"spread" -> Spread
				"total" -> Total
				else -> {
					// An unknown key is logged with the raw input and falls back to None instead
					// of throwing.
					Timber.w("No LineType found for: $str");
					None
				}
			}

		}
	}
}
