/*
 * Describes one ranked betting trend and turns its stats' line into a display pair. The first
 * string is the line itself (price, handicap or total), and the second is the price in brackets
 * when the line type has one.
 */
package com.renvanix.api.response

import com.renvanix.model.betting.LineType

data class Trend(
    val rank: Int,
    val team: TrendTeam?,
    val awayTeam: TrendTeam?,
    val homeTeam: TrendTeam?,
    val stats: TrendStats?) {

    // Line and price for display, seen from the home side when the trend's team plays at home
    // or a home team is set, otherwise from the away side.
    val odds: Pair<String, String>
        get() {
            // Both parts start empty, so missing stats, odds or line type, or any unlisted type,
            // yields ("", "").
            var primaryOdds = ""
            var oppOdds = ""
            stats?.odds?.type?.let {
                when (it) {
                    LineType.MoneyLine -> {
                        // Moneyline fills only the first part, and the second stays empty.
                        if (team?.nextGame?.isHomeTeam == true || homeTeam != null) {
                            primaryOdds = stats.odds.homeOdds ?: ""
                        } else {
                            primaryOdds = stats.odds.awayOdds ?: ""
                        }
                    }

                    LineType.Spread -> {
                        if (team?.nextGame?.isHomeTeam == true || homeTeam != null) {
                            // A zero or missing home handicap shows as "PK". A positive one gets
                            // an explicit plus, so 3.5 gives "+3.5", while -3.5 keeps its own
                            // sign.
                            val spread = if ((stats.odds.homeHandicap ?: 0f) == 0f) {
                                "PK"
                            } else {
                                when {
                                    (stats.odds.homeHandicap ?: 0f) > 0 -> String.format("+%s", stats.odds.homeHandicap)
                                    else -> String.format("%s", stats.odds.homeHandicap)
                                }
                            }
                            primaryOdds = spread
                            oppOdds = String.format("(%s)", stats.odds.homeOdds)
                        } else {
                            // The away handicap is the home handicap with its sign flipped.
                            val spread = if ((stats.odds.homeHandicap ?: 0f) == 0f) {
                                "PK"
                            } else {
                                // For example, a home handicap of -3.5 shows "+3.5" for the away
                                // side, and 7.0 shows "-7.0".
                                when {
                                    (stats.odds.homeHandicap ?: 0f) < 0 -> String.format("+%s", -1 * (stats.odds.homeHandicap ?: 0f))
                                    else -> String.format("-%s", stats.odds.homeHandicap)
                                }
                            }
                            primaryOdds = spread
                            oppOdds = String.format("(%s)", stats.odds.awayOdds)
                        }
                    }

                    // Over/under and team totals both show the total with the over price beside
                    // it.
                    LineType.OverUnder -> {
                        primaryOdds = stats.odds.total.toString()
                        oppOdds = String.format("(%s)", stats.odds.overOdds)
                    }

                    LineType.TeamTotal -> {
                        primaryOdds = stats.odds.total.toString()
                        oppOdds = String.format("(%s)", stats.odds.overOdds)
                    }

                    else -> {
                    }
                }
            }
            // The pair is rebuilt on every read, since odds is a getter with no stored value.
            return  Pair(primaryOdds, oppOdds)
        }
}
