/*
 * Sets the header text of a pick row from a betting line and its game. Soccer games get a label
 * built from the line's scope and type, and every other game uses the line's own type label. The
 * view keeps no state, so callers run updateFor again whenever the bound line changes.
 */
package com.renvanix.ui.picks

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.model.Line
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType

class PickPagerLabel : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Each call replaces the whole text, so a recycled view never keeps a label from an earlier
     * line.
     */
    fun updateFor(line: Line, game: Game) {
        text = when {
        //International sports (soccer) get their own labels
            game.isSoccer -> internationalLabel(line, game)
            else -> line.getLineTypeLabel(true)
        }
    }

    private fun internationalLabel(line: Line, game: Game): String {
        with(line.scope) {
            if (this == LineScope.Full) {
                return when (line.type) {
                    // A soccer money line with no draw odds is labelled draw-no-bet; the spread
                    // branch makes the same split between Asian handicap (no draw odds) and
                    // European handicap.
                    LineType.MoneyLine -> if (line.drawOdds == null) context.getString(R.string.drawnobet_lbl) else context.getString(
                        R.string.fulltimeresult_lbl
                    )
                    LineType.DoubleChance -> context.getString(R.string.doublechance_lbl)
                    LineType.BothTeamsToScore -> context.getString(R.string.bothteamstoscore_lbl)
                    LineType.Spread -> if (line.drawOdds == null) context.getString(R.string.asianhandicap_lbl) else context.getString(
                        R.string.eurohandicap_lbl
                    )
                    LineType.OverUnder -> context.getString(R.string.matchgoals_lbl)
                    // The team named is home when line.isHomeOdds is true, else away; here it
                    // follows a dash, while half-scope labels put it in parentheses.
                    LineType.TeamTotal -> "${context.getString(R.string.teamtotal_lbl)} - ${
                        if (line.isHomeOdds) game.homeTeam.shortName else game.awayTeam.shortName
                    }"
                    else -> context.getString(R.string.fulltimeresult_lbl)
                }
            } else {
                // For non-full scopes the type part is built first, and unlisted types give an
                // empty string.
                val lineType: String = when (line.type) {
                    LineType.MoneyLine -> if (line.drawOdds == null) context.getString(R.string.drawnobet_lbl) else context.getString(
                        R.string.result_lbl
                    )
                    LineType.DoubleChance -> context.getString(R.string.doublechance_lbl)
                    LineType.BothTeamsToScore -> context.getString(R.string.bothteamstoscore_lbl)
                    LineType.Spread -> if (line.drawOdds == null) context.getString(R.string.asianhandicap_lbl) else context.getString(
                        R.string.eurohandicap_lbl
                    )
                    LineType.OverUnder -> context.getString(R.string.goals_lbl)
                    LineType.TeamTotal -> "${context.getString(R.string.teamtotal_lbl)} - (${
                        if (line.isHomeOdds) game.homeTeam.shortName else game.awayTeam.shortName
                    })"
                    else -> ""
                }
                // Scopes other than Full, H1 and H2 produce the literal text "Unknown", whatever
                // the type part is.
                with(line.scope) {
                    return when {
                        // A blank type part drops the dash, so H1 with an unlisted type shows only
                        // the first-half label.
                        this == LineScope.H1 -> "${context.getString(R.string._1sthalf_lbl)}${if (lineType.isNotBlank()) " - $lineType" else ""}"
                        this == LineScope.H2 -> "${context.getString(R.string._2ndhalf_lbl)}${if (lineType.isNotBlank()) " - $lineType" else ""}"
                        else -> "Unknown"
                    }
                }
            }
        }
    }

}
