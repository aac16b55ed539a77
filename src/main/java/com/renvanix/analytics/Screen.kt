/*
 * Lists screen names for analytics. The `key` uses the explicit `alt` label when present,
 * otherwise the constant name passed through `wordsFromCamelCase`. Explicit labels cover names
 * with digits, such as `MakePick1` giving "Make Pick 1", and the "+" in Onside+ screens, which an
 * identifier cannot hold. Any new constant whose derived key would not read as wanted needs its
 * own `alt`.
 */
package com.renvanix.analytics

import com.renvanix.extensions.wordsFromCamelCase

enum class Screen constructor(private val alt: String? = null) {
    Messages,
    Pools,
    LeaderBoard,
    MakePick,
    Notifications,
    PoolRules,
    PoolsHelp,
    PoolsStartNew,
    MakePick1("Make Pick 1"),
    MakePick2Match("Make Pick 2 Match"),
    MakePick3BetType("Make Pick 3 Bet Type"),
    MakePick4StarWager("Make Pick 4 Star Wager"),
    MakePick5SubmitPost("Make Pick 5 Submit Post"),
    MakePick6PickMade("Make Pick 6 Pick Made"),
    MakeParlay5SubmitPost("Make Parlay 5 Submit Post"),
    MakeParlay6PickMade("Make Parlay 6 Pick Made"),
    BankrollStore,
    OnsidePlusStore,
    FindPickers,
    GameConsensus,
    GameConsensusDetail,
    TopPickersFeed,
    MyPickersFeed,
    Games,
    SubScreen,
    Standings,
    Teams,
    /**
     * The label keeps "PlaybyPlay" as one word, exactly as written here.
     */
    MatchDetailPlayByPlay("Match Detail PlaybyPlay"),
    MatchDetailMatchup,
    MatchDetailFeed,
    MatchDetailBoxscore,
    MatchDetailOdds,
    MatchDetailFormation,
    ProfileSettings,
    ProfilePicks,
    ProfileFollowing,
    ProfileFollowers,
    ProfilePosts,
    ProfileSummary,
    ProfileDefault,
    OnsideBestBets("Onside+ Best Bets"),
    OnsideBestBetsResults("Onside+ Best Bets Results"),
    InviteFriends,
    OnsidePlusOfferModal("Onside+ Offer Modal"),
    LeagueConsensus("League Consensus"),
    LeagueBetTrends("League Bet Trends"),
    OnsidePlusConsensus("Onside+ Consensus"),
    OnsidePlusBetTrends("Onside+ Bet Trends")
    /**
     * This semicolon ends the constant list so that the `key` member can follow.
     */
    ;

    val key: String
        get() = alt ?: name.wordsFromCamelCase
}
