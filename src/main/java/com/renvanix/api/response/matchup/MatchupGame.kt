/*
 * Describes one game by id, Joda DateTime date and team names.
 */
package com.renvanix.api.response.matchup

import com.renvanix.model.betting.LineScope
import org.joda.time.DateTime

/**
 * The scope map holds at most one MatchupScope per LineScope.
 */
data class MatchupGame(val gameId: Int, val gameDate: DateTime, val homeTeam: String, val awayTeam: String, val scope: Map<LineScope, MatchupScope>)
