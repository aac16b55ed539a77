/*
 * Turns each standings column into its header text, chosen by the league's sport and the active
 * StandingTab. Most headers come from string resources through Util.string, sometimes joined with
 * literal digits or hyphens. The SRS, PwR and Movement columns return fixed text.
 */
package com.renvanix.ui.league.standings

import com.renvanix.R
import com.renvanix.model.League
import com.renvanix.util.Util

enum class Col{GamesPlayed,GamesBehind,WinPct,PointsFor,PointsAgainst,Points,Record,ConferenceRecord,DivisionRecord,GoalDiff,Last,Home,Away,LastHome,LastAway,Pace,Offense,Defense,SRS,PwR,Movement
    ;
fun label(tab:StandingTab,league:League):String=when(this){
    GamesPlayed->Util.string(R.string.gamesplayed_acronym_lbl)
    GamesBehind->Util.string(R.string.gamesbehind_acronym_lbl)
    WinPct->Util.string(R.string.pct_lbl)
    // Baseball is checked first, then hockey, so a scoring column reads as runs, then goals, and
    // points for every other sport.
    PointsFor->if(league.isBaseball()) Util.string(R.string.runsscored_acronym_lbl)
        else if(league.isHockey()) Util.string(R.string.goalsfor_acronym_lbl)
        else Util.string(R.string.pointsfor_acronym_lbl)
    PointsAgainst->if(league.isBaseball()) Util.string(R.string.runsagainst_acronym_lbl)
    else if(league.isHockey()) Util.string(R.string.goalsagainst_acronym_lbl)
    else Util.string(R.string.pointsagainst_acronym_lbl)
    Points->Util.string(R.string.points_acronym_lbl)
    // The betting tabs (spread, over/under, straight up) get their own record header. Every other
    // tab builds a hyphen-joined win-loss header: hockey adds a third part made of the overtime
    // and loss abbreviations, and soccer puts draw between win and loss.
    Record->when(tab){
        StandingTab.AgainstSpread-> if(league.isBaseball()) Util.string(R.string.rl_lbl) else if(league.isHockey()) Util.string(R.string.pl_lbl) else Util.string(R.string.againstspread_acronym_lbl)
        StandingTab.OverUnder->Util.string(R.string.ou_lbl)
        StandingTab.StraitUp->Util.string(R.string.straightup_acronym_lbl)
        else-> if(league.isHockey()) Util.string(R.string.win_acronym_lbl)+"-"+Util.string(R.string.loss_acronym_lbl)+"-"+Util.string(R.string.overtime_acronym_lbl)+Util.string(R.string.loss_acronym_lbl)
        else if(league.isSoccer()) Util.string(R.string.win_acronym_lbl)+"-"+Util.string(R.string.draw_acronym_lbl)+"-"+Util.string(R.string.loss_acronym_lbl)
        else Util.string(R.string.win_acronym_lbl)+"-"+Util.string(R.string.loss_acronym_lbl)
    }
    ConferenceRecord->Util.string(R.string.conference_acronym_lbl)
    DivisionRecord->Util.string(R.string.division_acronym_lbl)
    GoalDiff->Util.string(R.string.goaldifferential_acronym_lbl)
    // Soccer uses a window of 6 games. Football on the StraitUp tab uses 5. Everything else uses
    // 10, so hockey on the Division tab gets the last abbreviation followed by "10".
    Last->if(league.isSoccer()) Util.string(R.string.last_acronym_lbl)+"6" else if(league.isFootball()&&tab==StandingTab.StraitUp) Util.string(R.string.last_acronym_lbl)+"5" else Util.string(R.string.last_acronym_lbl)+"10"
    Home->Util.string(R.string.home_lbl)
    Away->Util.string(R.string.away_lbl)
    // The window is fixed at three games, with a hyphen before the home or away abbreviation.
    LastHome->Util.string(R.string.last_acronym_lbl)+"3-"+Util.string(R.string.home_acronym_lbl)
    LastAway->Util.string(R.string.last_acronym_lbl)+"3-"+Util.string(R.string.away_acronym_lbl)
    Pace->Util.string(R.string.pace_lbl)
    Offense->Util.string(R.string.offense_short_lbl)
    Defense->Util.string(R.string.defense_short_lbl)
    // These three are literal English and are not localized.
    SRS->"SRS"
    PwR->"PwR"
    Movement->"Movement"
}
    }
