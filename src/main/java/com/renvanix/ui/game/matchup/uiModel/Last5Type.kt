/*
 * Lists three last-five kinds: meetings, away team, home team.
 */
package com.renvanix.ui.game.matchup.uiModel

enum class Last5Type{
    Meeting,
    AwayTeam,
    HomeTeam
}
