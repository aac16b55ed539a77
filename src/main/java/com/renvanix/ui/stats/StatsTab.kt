/*
 * Lists the game segments, sides and bet types offered as selectable stats links with display
 * labels.
 */
package com.renvanix.ui.stats

enum class StatsTab(val label: String) {

    Game("Game"),

    H1("1H"),
    H2("2H"),

    Q1("1Q"),
    Q2("2Q"),
    Q3("3Q"),
    Q4("4Q"),

    Offense("Offense"),
    Defense("Defense"),

    Spread("Spread"),
    OverUnder("Over/Under");
}
