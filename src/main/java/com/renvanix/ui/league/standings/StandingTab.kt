/*
 * Lists the standings tabs and gives each a title. Some titles change with the league's sport, and
 * for college leagues with whether the chosen conference is a poll.
 */
package com.renvanix.ui.league.standings

import com.renvanix.R
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.util.Util

enum class StandingTab{
    Division,
    Conference,
    Stats,
    StraitUp,
    AgainstSpread,
    OverUnder,
    Home,
    Away,
    Form,
    PoundForPound,
    LightWeight,
    HeavyWeight,
    FeatherWeight
                      ;
    fun label(league: League,conference: com.renvanix.model.Conference?):String=when(this){
        // A null conference counts as not a poll, so a college league falls through to the plain
        // conference label.
        Conference->if(league.isBaseball()) Util.string(R.string.wildcard_lbl) else if(league.isSoccer()) Util.string(R.string.table_lbl) else if(league.isCollege()&&conference?.isPoll==true) Util.string(R.string.ranking_lbl) else Util.string(R.string.conference_lbl)
        Division->Util.string(R.string.division_lbl)
        // These titles are literal English, not string resources.
        Stats->"Bet Stats"
        // For baseball this becomes the run line label, and for hockey the puck line label.
        AgainstSpread->if(league.isBaseball()) Util.string(R.string.runline_lbl) else if(league.isHockey()) Util.string(R.string.puckline_lbl) else "ATS"
        StraitUp->"S/U"
        OverUnder->"O/U"
        Away-> Util.string(R.string.away_lbl)
        Home-> Util.string(R.string.home_lbl)
        Form-> Util.string(R.string.form_lbl)
        PoundForPound->"Pound for Pound"
        LightWeight->"Light Weight"
        HeavyWeight->"Heavy Weight"
        FeatherWeight->"Feather Weight"
    }
}
