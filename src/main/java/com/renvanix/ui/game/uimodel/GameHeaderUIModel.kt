/*
 * Header data for a game; hasLeaderBoard is true only when there are three or more entries.
 */
package com.renvanix.ui.game.uimodel

import com.renvanix.api.response.LeaderBoardItem

data class GameHeaderUIModel (
    val headerTitle: String,
    val poolPrize: Float? = null,
    val entries: List<LeaderBoardItem> = emptyList()
) {
    val hasLeaderBoard = entries.size >= 3
}
