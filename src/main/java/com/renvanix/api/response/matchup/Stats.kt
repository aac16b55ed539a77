package com.renvanix.api.response.matchup

/**
 * Represents a sub response for a game's offensive/defensive stats.
 *
 * @property label Description of the stat
 * @property awayValue Away team's value
 * @property homeValue Home team's value
 * @property homeValueAdvantage Does home team have advantage in this stat?
 */
data class Stats(
    val label: String,
    val awayValue: String,
    val homeValue: String,
    val homeValueAdvantage: Boolean,
    val homeRatio: String,
    val highlight: Boolean,
    val hidden: Boolean
)
