/*
 * Defines the coach marks of a guided onboarding overlay and the prompt text each one shows.
 * CoachMarkMgr decides the order in which they are shown.
 */
package com.renvanix.util

enum class CoachMark {
    Welcome,
    GameCell,
    MakePick,
    FollowGames,
    ChooseGame,
    ChooseLines,
    ChooseStars,
    Comments,
    LeaderBoard,
    Profile,
    Renvanix,
    SwipeStats,
    BetTrends,
    Consensus;

    val text: String
        get() = when (this) {
            GameCell -> "Tap to see odds and bet stats"
            MakePick -> "Make your first pick"
            FollowGames -> "Follow games,  Get real-time alerts"
            ChooseGame -> "Choose a Game"
            ChooseLines -> "Choose a line"
            ChooseStars -> "Choose your confidence from 1 to 5 units"
            Comments -> "Post a comment, voice your opinion"
            LeaderBoard -> "Find top pickers"
            Profile -> "Track your results"
            Renvanix -> "Today's Best Bets from the Onside Community"
            BetTrends -> "Find the most profitable betting trends for all bet types and scopes"
            Consensus -> "See what lines Onside's top rated pickers are on"
            else -> ""
        }

}
