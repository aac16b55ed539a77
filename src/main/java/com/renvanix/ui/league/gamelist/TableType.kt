/*
 * Lists the kinds of game tables and maps each one to the string resource used as its label. label
 * resolves that resource to text. Because the when has no else branch, adding a constant means
 * adding a branch for it.
 */
package com.renvanix.ui.league.gamelist

import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.util.Util

enum class TableType {
    Score,
    LinesFull,
    Lines1H,
    Lines2H,
    Lines1P,
    Record,
    Vegas,
    ConsensusFull,
    Consensus1H,
    Consensus2H,
    Odds,
    ScoreOdds,
    ScoreLines,
    ToWin,
    Goals,
    Handicap,
    FightStats,
    Profiles;

    fun labelRes(game: Game, has2h: Boolean): Int {
        return when (this) {
            Score, ScoreOdds, ScoreLines -> R.string.score_lbl
            LinesFull, Odds -> R.string.odds_lbl
            // Baseball uses the first5 label. Other sports use the short 1H label when a
            // second-half table is also shown, and the longer first-half label otherwise.
            // Consensus1H follows the same rule.
            Lines1H -> if (game.isBaseball) R.string.first5_lbl else { if (has2h) R.string._1h_lbl else R.string._1sthalf_lbl }
            Lines2H -> R.string._2h_lbl
            Lines1P -> R.string._1p_lbl
            Record -> R.string.record_lbl
            Vegas -> R.string.vegas_lbl
            Consensus1H -> if (game.isBaseball) R.string.first5_lbl else { if (has2h) R.string._1h_lbl else R.string._1sthalf_lbl }
            Consensus2H -> R.string._2h_lbl
            ConsensusFull -> R.string.game_lbl
            ToWin -> R.string.towin_lbl
            Goals -> R.string.goals_lbl
            Handicap -> R.string.handicap_short_lbl
            FightStats -> R.string.fight_stats_lbl
            Profiles -> R.string.profiles_lbl
        }
    }

    /**
     * has2h defaults to false, so callers that omit it get the longer first-half label for
     * non-baseball games.
     */
    fun label(game: Game, has2h: Boolean = false): String {
        return Util.string(labelRes(game, has2h))
    }
}
