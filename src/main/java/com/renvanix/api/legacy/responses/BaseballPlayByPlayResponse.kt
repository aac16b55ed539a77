/*
 * Pairs a game id with its baseball play-by-play, and both default when absent.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.PBPBaseball

data class BaseballPlayByPlayResponse(val gameId: Int = 0, val gamePbp: PBPBaseball? = null)
