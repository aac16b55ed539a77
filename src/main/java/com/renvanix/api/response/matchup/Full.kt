/*
 * Groups four lists of Stats; unlike its parent, none of these fields is nullable.
 */
package com.renvanix.api.response.matchup

data class Full(val last10: List<Stats>, val season: List<Stats>, val last5: List<Stats>, val home_away: List<Stats>)
