/*
 * Pairs a full and a season stats breakdown; either may be null.
 */
package com.renvanix.api.response.matchup

data class BasicStats(val full: Full?, val season: Season?)
