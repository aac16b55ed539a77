/*
 * Describes one leaderboard: label strings, its creation time, and two separate row lists, entries
 * and gameLevelEntries.
 */
package com.renvanix.api.response

import org.joda.time.DateTime

data class LeaderBoardResponse(
    val name: String? = null,
    val scope: String? = null,
    val period: String? = null,
    val filter: String? = null,
    val createdDt: DateTime? = null,
    val entries: List<LeaderBoardItem> = listOf(),
    val gameLevelEntries: List<LeaderBoardItem> = listOf()
)
